package com.ralterel.sdk;

/**
 * Settings of the SDK, handed to {@link RalterelClient#initialize}.
 */
public class RalterelConfiguration {
    private String highPriorityChannel = "ralterel_high_priority";
    private String lowPriorityChannel = "ralterel_low_priority";
    private boolean firebaseEnabled;
    private boolean locationEnabled;
    private int notificationSmallIcon = R.drawable.ralterel_notification_icon;
    private NotificationClickListener notificationClickListener;
    private ReceiveNotificationListener receiveNotificationListener;
    private UserSubscriptionListener userSubscriptionListener;

    public String getHighPriorityChannel() {
        return highPriorityChannel;
    }

    public void setHighPriorityChannel(String highPriorityChannel) {
        this.highPriorityChannel = highPriorityChannel;
    }

    public String getLowPriorityChannel() {
        return lowPriorityChannel;
    }

    public void setLowPriorityChannel(String lowPriorityChannel) {
        this.lowPriorityChannel = lowPriorityChannel;
    }

    public boolean isFirebaseEnabled() {
        return firebaseEnabled;
    }

    public void setFirebaseEnabled(boolean firebaseEnabled) {
        this.firebaseEnabled = firebaseEnabled;
    }

    public boolean isLocationEnabled() {
        return locationEnabled;
    }

    public void enableLocation() {
        locationEnabled = true;
    }

    public void disableLocation() {
        locationEnabled = false;
    }

    public int getNotificationSmallIcon() {
        return notificationSmallIcon;
    }

    public void setNotificationSmallIcon(int notificationSmallIcon) {
        this.notificationSmallIcon = notificationSmallIcon;
    }

    public NotificationClickListener getNotificationClickListener() {
        return notificationClickListener;
    }

    public void setNotificationClickListener(NotificationClickListener notificationClickListener) {
        this.notificationClickListener = notificationClickListener;
    }

    public ReceiveNotificationListener getReceiveNotificationListener() {
        return receiveNotificationListener;
    }

    public void setReceiveNotificationListener(ReceiveNotificationListener receiveNotificationListener) {
        this.receiveNotificationListener = receiveNotificationListener;
    }

    public UserSubscriptionListener getUserSubscriptionListener() {
        return userSubscriptionListener;
    }

    public void setUserSubscriptionListener(UserSubscriptionListener userSubscriptionListener) {
        this.userSubscriptionListener = userSubscriptionListener;
    }
}
