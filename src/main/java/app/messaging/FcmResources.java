package app.messaging;

/**
 * Resource ids used for messaging notifications.
 */
public final class FcmResources {
  /**
   * The {@code string} ID for the fallback notification channel label.
   */
  public static final int fcm_fallback_notification_channel_label = 2131427410;
}
