package app.keystore;

import java.util.Map;

public class PersonalizationProfile extends ParameterMap {

  public PersonalizationProfile() {
    super(AnalyticsEvent.Phase.PERSONALIZATION, (Map.Entry[]) null);
  }
}
