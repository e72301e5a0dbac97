/*
 * Checks an API key and token id against MD5 hashes stored as one space-separated string under the
 * TOKEN preference, then requires the token id to have UUID form.
 */
package com.ralterel.sdk;

import android.content.Context;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Pattern;

public class TokenVerifier {
    public final Pattern uuidPattern = Pattern.compile("^[{]?[0-9a-fA-F]{8}-([0-9a-fA-F]{4}-){3}[0-9a-fA-F]{12}[}]?$");

    public boolean isValidToken(Context ctx, String apiKey, String tokenId) {
        String retrieveApiKey = ctx.getSharedPreferences("Ralterel", Context.MODE_PRIVATE).getString("TOKEN", "").split(" ")[0];
        String retrieveTokenId = ctx.getSharedPreferences("Ralterel", Context.MODE_PRIVATE).getString("TOKEN", "");
        // An empty preference gives an empty stored key and a null stored token, so no
        // 32-character hash can match and the check fails.
        retrieveTokenId = retrieveTokenId.isEmpty() ? null : retrieveTokenId.split(" ")[1];

        //Checking api key
        if (!md5(apiKey).equals(retrieveApiKey)) {
            return false;
        }

        //Checking token
        if (!md5(tokenId).equals(retrieveTokenId)) {
            return false;
        }

        //Checking token uuid format
        return (tokenId != null) && uuidPattern.matcher(tokenId).matches();
    }

    public final String md5(String str) {
        try {
            byte[] messageDigest = MessageDigest.getInstance("MD5").digest(str.getBytes());
            BigInteger number = new BigInteger(1, messageDigest);
            // BigInteger.toString(16) drops leading zeros, so the hex is left-padded to 32
            // characters; a digest starting with byte 0x0a would otherwise print 31.
            StringBuilder md5 = new StringBuilder(number.toString(16));
            while (md5.length() < 32) md5.insert(0, "0");
            return md5.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }
}
