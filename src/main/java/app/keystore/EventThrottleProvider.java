/*
 * Keeps the set of analytics event labels that may be reported. Construction builds a
 * device-specific URL, seeds the throttle from SharedPreferences (or from every EventType label
 * when nothing is stored), and, if the URL is valid, starts a background GET on the AsyncTask
 * thread pool. A usable server response replaces the in-memory throttle and is persisted for the
 * next construction. isEventAllowed checks an event's label against whichever set is current.
 */
package app.keystore;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;

import com.assaabloy.mobilekeys.api.internal.statistics.EventThrottle;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EventThrottleProvider {
    private static final Logger log = LoggerFactory.getLogger(EventThrottleProvider.class);
    /**
     * First segment of the device path, which buildDevicePath places after the base URL path.
     */
    private static final String EVENT_NAMES_PATH = "event-names";
    private final String appVersion;
    private final String baseUrl;
    private final SharedPreferences prefs;
    /**
     * Replaced by the background fetch when the server returns a usable config. isEventAllowed
     * reads it.
     */
    private EventThrottle eventThrottle;
    private static final String EVENT_THROTTLE_KEY = "eventThrottleConfig";
    private final HttpClient httpClient;


	public EventThrottleProvider(Context context, String appVersion) {
        this.appVersion = appVersion;
        // The production base URL goes through buildUrl, so baseUrl is null if the URL is
        // malformed, and that disables the server fetch.
        this.baseUrl = buildUrl(ServerResolver.PROD.getBaseUrl());
        this.prefs = PreferencesProvider.getPreferences(context);
        this.httpClient = new HttpClientImpl();
        loadEventThrottle();
    }

	public EventThrottleProvider(Context context, String appVersion, HttpClient httpClient, String baseUrl) {
        this.appVersion = appVersion;
        this.baseUrl = buildUrl(baseUrl);
        this.prefs = PreferencesProvider.getPreferences(context);
        this.httpClient = httpClient;
        loadEventThrottle();
    }


    /**
     * These static accessors let the local ConfigFetchTask class reach this instance's fields.
     */
    public static HttpClient getHttpClient(EventThrottleProvider eventThrottleProvider) {
		return eventThrottleProvider.httpClient;
	}

	public static Logger getLog() {
		return log;
	}

	public static EventThrottle setEventThrottle(EventThrottleProvider eventThrottleProvider, EventThrottle eventThrottle) {
		eventThrottleProvider.eventThrottle=eventThrottle;
		return eventThrottle;
	}

	public static String getBaseUrl(EventThrottleProvider eventThrottleProvider) {
		return eventThrottleProvider.baseUrl;
	}

	public static SharedPreferences getPrefs(EventThrottleProvider eventThrottleProvider) {
		return eventThrottleProvider.prefs;
	}

	public static EventThrottle getEventThrottle(EventThrottleProvider eventThrottleProvider) {
		return eventThrottleProvider.eventThrottle;
	}

	private void loadEventThrottle() {
        // Seeding from the stored set, or from all EventType labels, means events are judged by a
        // set from the start, before any fetch finishes.
        eventThrottle = new EventThrottle(prefs.getStringSet(EVENT_THROTTLE_KEY, defaultEventNames()));
        if (baseUrl != null) {

            class ConfigFetchTask extends AsyncTask<Void, Void, Void> {
                @Override
                public Void doInBackground(Void... params) {
                    try {
                        HttpResponse response = getHttpClient(EventThrottleProvider.this).request(getBaseUrl(EventThrottleProvider.this), null, HttpClient.HttpMethod.GET);
                        if (response.isSuccessful()) {
                            EventThrottle fetched = new Gson().fromJson(response.getBody(), EventThrottle.class);
                            // A body that parses to null or has no events set leaves both the
                            // current throttle and the stored set unchanged.
                            if (fetched != null && fetched.getEvents() != null) {
                                setEventThrottle(EventThrottleProvider.this, fetched);
                                // apply() writes in the background, and the stored set seeds the
                                // throttle on the next construction.
                                getPrefs(EventThrottleProvider.this).edit().putStringSet(EVENT_THROTTLE_KEY, fetched.getEvents()).apply();
                            }
                        }
                    } catch (CommunicationException | JsonParseException e) {
                        getLog().warn("Could not get EventThrottle from server, falling back to previous one", e);
                    }
                    return null;
                }
            }
            runTask(new ConfigFetchTask());
        }
    }

	public void runTask(AsyncTask<Void, Void, Void> task) {
		// THREAD_POOL_EXECUTOR lets the fetch run alongside other AsyncTasks instead of queuing
		// behind them on the default serial executor.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private Set<String> defaultEventNames() {
        Set<String> set = new HashSet<>();
        for (AnalyticsEvent.EventType type : AnalyticsEvent.EventType.values()) {
            set.add(type.getLabel());
        }
        return set;
    }

    public boolean isEventAllowed(AnalyticsEvent event) {
        // Matching is by label string, so any event type whose label is absent from the current
        // set is rejected.
        return eventThrottle.getEvents().contains(event.getType().getLabel());
    }

    private String buildUrl(String baseUrl) {
        String devicePath = buildDevicePath();
        try {
            URL url = new URL(baseUrl);
            // The URI constructor percent-escapes path characters, such as spaces in a model name,
            // and a port of -1 is left out. With base path /v1/ the result path is
            // /v1/event-names/MAKER/MODEL/13/2.0/.
            return new URI(url.getProtocol(), null, url.getHost(), url.getPort(), url.getPath() + buildDevicePath(), null, null).toURL().toExternalForm();
        } catch (MalformedURLException e) {
            log.error("Base url is invalid: {}", baseUrl, e);
            // Returning null leaves baseUrl null, so loadEventThrottle skips the fetch.
            return null;
        } catch (URISyntaxException e) {
            log.error("Was not able to escape DevicePath: {}", devicePath, e);
            return null;
        }
    }

    private String buildDevicePath() {
        // Every segment, including appVersion, is followed by a slash, so the path always ends in
        // one.
        return EVENT_NAMES_PATH +
                "/" + Build.MANUFACTURER +
                "/" + Build.MODEL +
                "/" + Build.VERSION.RELEASE +
                "/" + appVersion +
                "/";
    }
}
