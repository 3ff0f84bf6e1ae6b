package app.keystore;

public interface SecureElementHandler {
  void onMessage(String message);

  void onReset();

  void onStateChange(AnalyticsEvent event);

  void onPhaseChange(AnalyticsEvent.EventType phase);

  void onProgress(String message, int progress);
}
