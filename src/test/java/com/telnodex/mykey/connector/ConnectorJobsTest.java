/*
 * Runs REST connector settings through the app's ConnectorLocalRequestTask against a local
 * CatalogueServer, and in one test against a DrupalServer, after launching the app so the
 * controller has an activity. Small helpers build the connector settings, credentials and result
 * family as JSON strings. run() then executes a task and polls the main looper until its delegate
 * reports a result or an error, or until ten seconds pass. The tests cover basic-auth JSON paging,
 * a WSSE XML search, a form collect that is first rejected and then accepted, a Drupal session
 * reused per app and replaced by a signed-in user's session, and token paging built from an
 * action.
 */
package com.telnodex.mykey.connector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.telnodex.mykey.AppHost;
import com.telnodex.mykey.activity.MyKeyActivity;
import com.telnodex.stubs.connector.CatalogueServer;
import com.telnodex.stubs.drupal.DrupalServer;
import com.zenravel.appconnector.controller.ConnectorController;
import com.zenravel.appconnector.model.mobyt.family.MobytFamilyVo;
import com.zenravel.appconnector.settings.ConnectorSetting;
import com.zenravel.appconnector.settings.JsonSettings;
import com.zenravel.appconnector.task.ConnectorLocalRequestTask;
import com.zenravel.appconnector.task.generic.RequestTask;
import com.zenravel.appconnector.task.generic.RequestTaskDelegate;
import com.zenravel.connector.model.ArgumentValue;
import com.zenravel.connector.model.RequestParam;
import com.zenravel.connector.model.pojo.response.MakeCollectReponse;
import com.zenravel.connector.model.pojo.response.MakeSearchReponse;
import com.zenravel.connector.user.IUserSession;
import com.zenravel.appconnector.user.DrupalUserSession;
import com.zenravel.client.android.mobyk.object.action.connector.ConnectorAction;
import com.zenravel.client.android.mobyk.utils.ConnectorUtils;
import com.zenravel.client.android.mobyk.utils.RequestParamFactory;
import com.zenravel.plugin.drupal.service.impl.DrupalUserServiceImpl;
import com.zenravel.plugin.drupal.vo.DrupalSession;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** REST connectors (search and collect) run by the app's ConnectorLocalRequestTask against the replacement catalogue API. */
@RunWith(RobolectricTestRunner.class)
public class ConnectorJobsTest {

    /**
     * Started before each test and stopped after it; its url goes into the settings, and its
     * refused count and collected forms go into the assertions.
     */
    private CatalogueServer api;
    private MyKeyActivity activity;
    /**
     * Volatile because the delegate may write these from a network thread while the test thread
     * polls them.
     */
    private volatile Object result;
    private volatile Integer error;

    @Before
    public void start() throws Exception {
        api = new CatalogueServer().start(0);
        activity = AppHost.launch();
    }

    @After
    public void stop() {
        AppHost.close();
        api.stop();
    }

    /**
     * Builds one connector parameter. With a link key it also ties the parameter to a source: for
     * example, param("get","page","1","start","universal") links page to the start value, and a
     * form source links it to a form field.
     */
    private static String param(String type, String name, String def, String linkKey, String source) {
        return "{\"parameter\":{\"type\":\"" + type + "\",\"name\":\"" + name + "\",\"defaultValue\":\"" + def + "\""
                + (linkKey == null ? "" : ",\"link\":{\"key\":\"" + linkKey + "\",\"source\":\"" + source + "\"}") + "}}";
    }

    /**
     * A mapped field with the given fid, whose value name is the response path to read, such as
     * items/name.
     */
    private static String field(int fid, String name) {
        return "{\"field\":{\"@fid\":" + fid + ",\"@fidtype\":6,\"filtrable\":false,\"index\":false,\"values\":[{\"value\":{\"name\":\"" + name + "\"}}]}}";
    }

    /** A connector setting as connector/settings/config serves it. */
    private String search(String security, String format, String entity, String prefix, String numResults) {
        // The URL path follows the security value: empty goes to open, WSSE goes to wsse, and
        // anything else goes to basic. The url-type format parameter has the same name as the
        // {format} placeholder. entityNumResults is added only when numResults is given: the JSON
        // test passes total and the XML test passes none.
        return "{\"common\":{\"uid\":\"catalogue_" + format + "\",\"appId\":1,\"name\":\"Catalogue\",\"encoding\":\"UTF-8\",\"settingId\":4,"
                + "\"useDefaultValue\":false,\"useAddReferentiel\":false,\"parameters\":["
                + param("get", "page", "1", "start", "universal") + "," + param("get", "size", "10", "max", "universal") + ","
                + param("url", "format", format, null, null) + "]},"
                + "\"protocol\":{\"rest\":{\"method\":\"GET\",\"dataType\":\"" + format.toUpperCase() + "\",\"contentType\":\"\",\"security\":\"" + security + "\","
                + "\"url\":\"" + api.url() + (security.isEmpty() ? "open" : security.equals("WSSE") ? "wsse" : "basic") + "/catalogue.{format}\"}},"
                + "\"action\":{\"search\":{\"arguments\":[],\"modePaginate\":\"PAGE\",\"defaultPageStart\":1" + (numResults != null ? ",\"entityNumResults\":\"" + numResults + "\"" : "")
                + ",\"mappingFamily\":{\"@famId\":60,\"@entity\":\"" + entity + "\",\"fields\":["
                + field(1, prefix + "name") + "," + field(2, prefix + "city") + "," + field(3, prefix + "price") + "]}}}}";
    }

    /**
     * Family 60 matches the setting's mappingFamily famId. It has three fields, uids 1 to 3, and
     * field 1 is the title field that title() reads.
     */
    private static final String FAMILY = "{\"mobytFamily\":{\"@attributes\":{\"uid\":60,\"titleFieldId\":1},\"mobytFields\":["
            + "{\"mobytField\":{\"@attributes\":{\"uid\":1}}},{\"mobytField\":{\"@attributes\":{\"uid\":2}}},{\"mobytField\":{\"@attributes\":{\"uid\":3}}}]}}";

    /**
     * A credentials setting with id 4, matching settingId 4 of the search settings, holding two
     * named arguments such as login and password.
     */
    private static JsonSettings settings(String name1, String value1, String name2, String value2) throws Exception {
        return new JsonSettings(new JSONObject("{\"settings\":{\"appId\":1,\"id\":4,\"label\":\"Catalogue credentials\",\"arguments\":["
                + "{\"argument\":{\"name\":\"" + name1 + "\",\"value\":\"" + value1 + "\"}},{\"argument\":{\"name\":\"" + name2 + "\",\"value\":\"" + value2 + "\"}}]}}"), null);
    }

    private Object run(String setting, JsonSettings settings, List<ArgumentValue> args, int start, int max) throws Exception {
        return run(setting, settings, args, start, max, null);
    }

    /**
     * user is handed to the task as its session; the two-argument overload passes null for
     * anonymous runs.
     */
    private Object run(String setting, JsonSettings settings, List<ArgumentValue> args, int start, int max, IUserSession user) throws Exception {
        RequestParam params = new RequestParam();
        params.setArguments(args);
        params.setLang("fr");
        ConnectorLocalRequestTask task = new ConnectorLocalRequestTask(new ConnectorController(activity), 1,
                new ConnectorSetting(new JSONObject(setting)), params, null, user);
        // The family must carry the same famId as the setting's mappingFamily, or the mapped
        // fields have nowhere to go.
        task.setMappingFamily(new MobytFamilyVo(new JSONObject(FAMILY)));
        task.setSettings(settings);
        // Cleared before each run, so a value left by an earlier run cannot end the wait.
        result = null;
        error = null;
        task.setRequestDelegate(new RequestTaskDelegate() {
            public void receiveResult(String url, Object r) { result = r; }
            public void receiveError(String url, RequestTask.RequestTaskErrorType type, int code) { error = code; }
        });
        // start and max are passed as given: the basic test asks for 0,3 and then 3,3 to get the
        // second page of three.
        task.executeTask(start, max);
        long end = System.currentTimeMillis() + 10000;
        // Polls the main looper every 10 ms because the delegate may be reached through posted
        // work. After 10 seconds it returns whatever result holds, which is null on an error or a
        // timeout.
        while (result == null && error == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return result;
    }

    private static String title(MakeSearchReponse r, int i) throws Exception {
        // Each mobyt is a JSON object wrapping a mobyt object, whose title field is read here.
        return r.getMobyts().get(i).getJSONObject("mobyt").getString("title");
    }

    @Test
    public void jsonListWithBasicSecurityPagesThroughTheCatalogue() throws Exception {
        String setting = search("Authorize", "json", "items", "items/", "total");
        // Wrong credentials give no result and an error code of 401.
        assertNull(run(setting, settings("login", "shop", "password", "wrong"), new ArrayList<>(), 0, 3));
        assertEquals(Integer.valueOf(401), error);

        MakeSearchReponse page2 = (MakeSearchReponse) run(setting, settings("login", CatalogueServer.BASIC_LOGIN, "password", CatalogueServer.BASIC_PASSWORD), new ArrayList<>(), 3, 3);
        // With start 3 and max 3, the server reports 7 results in total and returns three of them.
        assertEquals(Integer.valueOf(7), page2.getNumberResults());
        assertEquals(3, page2.getMobyts().size());
        assertEquals("Mountain chalet", title(page2, 0));
        assertEquals("Beach cabin", title(page2, 2));
    }

    @Test
    public void xmlListWithWsseSecurity() throws Exception {
        String setting = search("WSSE", "xml", "item", "item/", null);
        MakeSearchReponse page = (MakeSearchReponse) run(setting, settings("wsse_login", CatalogueServer.WSSE_LOGIN, "wsse_password", CatalogueServer.WSSE_PASSWORD), new ArrayList<>(), 0, 5);
        assertEquals(5, page.getMobyts().size());
        assertEquals("Loft & terrace", title(page, 2));
        // Index 1 is the second mobytField, uid 2, which is mapped to item/city, so it holds the
        // city.
        assertEquals("Paris", page.getMobyts().get(2).getJSONObject("mobyt").getJSONArray("mobytFields").getJSONObject(1).getJSONObject("mobytField").getString("value"));
        // The server's refused counter stays at zero for the WSSE run.
        assertEquals(0, api.refused);
    }

    @Test
    public void formSentThroughACollectConnector() throws Exception {
        // The collect setting has three POST parameters, each linked to the form field of the same
        // name. They are sent form-encoded to open/collect, and the collect mapping reads
        // result/id.
        String setting = "{\"common\":{\"uid\":\"contact\",\"appId\":1,\"name\":\"Contact\",\"encoding\":\"UTF-8\",\"settingId\":5,"
                + "\"useDefaultValue\":false,\"useAddReferentiel\":false,\"parameters\":["
                + param("post", "name", "", "name", "form") + "," + param("post", "email", "", "email", "form") + "," + param("post", "message", "", "message", "form") + "]},"
                + "\"protocol\":{\"rest\":{\"method\":\"POST\",\"dataType\":\"JSON\",\"contentType\":\"application/x-www-form-urlencoded\",\"security\":\"\",\"url\":\"" + api.url() + "open/collect\"}},"
                + "\"action\":{\"collect\":{\"mappingString\":{\"out\":\"result/id\"}}}}";
        List<ArgumentValue> form = new ArrayList<>();
        form.add(arg("name", "Lena Hart"));
        form.add(arg("email", "lena.hart"));
        form.add(arg("message", "Late arrival, around 23:00"));
        // An email without a domain is refused with 422, and no result is returned.
        assertNull(run(setting, null, form, 0, 1));
        assertEquals(Integer.valueOf(422), error);

        // Only the email is replaced; name and message stay. The accepted post returns the id c1,
        // which the collect mapping reads.
        form.set(1, arg("email", "lena.hart@drupal.test"));
        MakeCollectReponse sent = (MakeCollectReponse) run(setting, null, form, 0, 1);
        assertNotNull(sent);
        assertEquals("c1", sent.getCollect());
        // api.collected records each posted form as a map of field names to values.
        assertEquals("Late arrival, around 23:00", api.collected.get(0).get("message"));
    }

    @Test
    public void drupalListWithTheAnonymousSessionCachedPerApp() throws Exception {
        DrupalServer drupal = new DrupalServer().start(0);
        try {
            String setting = "{\"common\":{\"uid\":\"offers\",\"appId\":1,\"name\":\"Offers\",\"encoding\":\"UTF-8\",\"settingId\":6,"
                    + "\"useDefaultValue\":false,\"useAddReferentiel\":false,\"parameters\":["
                    + param("get", "type", "offer", null, null) + "," + param("get", "page", "0", "start", "universal") + "," + param("get", "pagesize", "10", "max", "universal") + "]},"
                    + "\"protocol\":{\"rest\":{\"method\":\"GET\",\"dataType\":\"json\",\"contentType\":\"\",\"security\":\"Drupal-Session\",\"url\":\"" + drupal.url() + "node\"}},"
                    + "\"action\":{\"search\":{\"arguments\":[],\"modePaginate\":\"PAGE\",\"defaultPageStart\":0,\"mappingFamily\":{\"@famId\":60,\"@entity\":\"\",\"fields\":["
                    + field(1, "/title") + "," + field(2, "/field_city") + "," + field(3, "/nid") + "]}}}}";
            JsonSettings settings = new JsonSettings(new JSONObject("{\"settings\":{\"appId\":1,\"id\":6,\"label\":\"Drupal Settings\",\"arguments\":["
                    + "{\"argument\":{\"name\":\"urlEndpoint\",\"value\":\"" + drupal.url() + "\"}},{\"argument\":{\"name\":\"userMethod\",\"value\":\"user\"}},"
                    + "{\"argument\":{\"name\":\"apiCredential\",\"value\":\"" + java.util.Base64.getEncoder().encodeToString("connector:Conn#2026".getBytes()) + "\"}}]}}"), null);

            // Page size 2 over three offers: the first run returns two and the run from 2 returns
            // the last one.
            MakeSearchReponse first = (MakeSearchReponse) run(setting, settings, new ArrayList<>(), 0, 2);
            assertEquals(2, first.getMobyts().size());
            assertEquals("Spa weekend", title(first, 0));
            MakeSearchReponse second = (MakeSearchReponse) run(setting, settings, new ArrayList<>(), 2, 2);
            assertEquals(1, second.getMobyts().size());
            assertEquals("Breakfast included", title(second, 0));
            // Both node requests were read as reader "2", and the server holds a single session,
            // so the anonymous session was obtained once and reused for the second page.
            assertEquals(List.of("2", "2"), drupal.nodeReaders);
            assertEquals(1, drupal.sessions.size());

            // signed in: the user's own session ("Drupal Settings") is sent instead
            DrupalSession lena = new DrupalUserServiceImpl(new com.zenravel.plugin.drupal.settings.MurDrupalSettings(settings)).userLogin("lena", "Lena#2026").getSession();
            // A DrupalUserSession for setting 6 and app 1 replaces the anonymous session for this
            // run.
            run(setting, settings, new ArrayList<>(), 0, 10, new DrupalUserSession(lena, 6, 1));
            // The third node request is read as "7", a reader other than the anonymous "2".
            assertEquals("7", drupal.nodeReaders.get(2));
        } finally {
            drupal.stop();
        }
    }

    @Test
    public void tokenPagedSearchWithoutParamsAsksForTheNextPage() throws Exception {
        // A connector action for catalogue_json in token mode; "p2" is the token of the page to
        // fetch.
        ConnectorAction action = new ConnectorAction("catalogue_json", null, "token");
        JSONObject request = ConnectorUtils.buildConnectorJson(action, "p2").getJSONObject("request");
        assertEquals("pageToken", request.getJSONArray("arguments").getJSONObject(0).getJSONObject("argument").getString("name"));
        assertEquals("p2", request.getJSONArray("arguments").getJSONObject(0).getJSONObject("argument").getString("value"));
        // The factory's RequestParam carries the same token as its first argument, under the same
        // pageToken name.
        ArgumentValue token = RequestParamFactory.buildParams(action, "p2").getArguments().get(0);
        assertEquals("pageToken", token.getName());
        assertEquals("p2", token.getValue());
    }

    /**
     * Builds one named argument holding a form value.
     */
    private static ArgumentValue arg(String name, String value) {
        ArgumentValue a = new ArgumentValue();
        a.setName(name);
        a.setValue(value);
        return a;
    }
}
