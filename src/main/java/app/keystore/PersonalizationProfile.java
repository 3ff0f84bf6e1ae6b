package app.keystore;

import java.util.Map;

public class PersonalizationProfile extends ParameterMap {

  public PersonalizationProfile() {
    super(AnalyticsEvent.EventType.PERSONALIZATION, (Map.Entry[]) null);
  }
}
