/*
 * Tests the JSON-driven model in two parts. DefaultComponentFactory turns a module description
 * with nested element descriptions into typed value objects. HistoryStack keeps navigation history
 * per numbered context. Elements come back sorted by their z attribute, and untyped or
 * unrecognised elements are dropped. History lookups step back within one context, or follow a
 * section's reference into another context.
 */
package com.zenravel.client.android.mobyk.object;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zenravel.client.android.mobyk.factory.impl.DefaultComponentFactory;
import com.zenravel.client.android.mobyk.object.elements.ElementVo;
import com.zenravel.client.android.mobyk.object.elements.LabelElementVo;
import com.zenravel.client.android.mobyk.object.history.History;
import com.zenravel.client.android.mobyk.object.history.HistorySection;
import com.zenravel.client.android.mobyk.object.history.HistoryStack;
import com.zenravel.client.android.mobyk.object.modules.BlankPageModuleVo;
import com.zenravel.client.android.mobyk.object.modules.ModuleVo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EngineModelTest {

    private static String element(String uid, String type, int z) {
        return "{\"element\":{\"@attributes\":{\"uid\":\"" + uid + "\",\"type\":\"" + type
                + "\",\"x\":0,\"y\":0,\"z\":" + z + "},\"width\":10,\"height\":10}}";
    }

    @Test
    public void moduleDescriptionParsesWithElementsInZOrder() throws Exception {
        ModuleVo module = DefaultComponentFactory.buildModuleVo(new JSONObject(
                "{\"module\":{\"@attributes\":{\"uid\":\"home\",\"type\":\"blankpage\"},\"title\":\"Home\",\"elements\":["
                        + element("top", "label", 3) + "," + element("bottom", "button", 1) + ","
                        + element("middle", "label", 2) + "]}}"));
        assertTrue(module instanceof BlankPageModuleVo);
        assertEquals("home", module.getUid());
        List<ElementVo> elements = module.getElements();
        // Given in the order top (z 3), bottom (z 1), middle (z 2), the elements come back as
        // bottom, middle, top: ascending z, not input order.
        assertEquals("bottom", elements.get(0).getUid());
        assertEquals("middle", elements.get(1).getUid());
        assertEquals("top", elements.get(2).getUid());
        assertTrue(elements.get(2) instanceof LabelElementVo);
    }

    @Test
    public void elementWithoutTypeOrOfUnknownTypeIsLeftOutOfTheModule() throws Exception {
        String bare = "{\"element\":{\"@attributes\":{\"uid\":\"bare\",\"x\":0,\"y\":0,\"z\":2}}}";
        // An element without a type attribute yields no value object at all.
        assertNull(DefaultComponentFactory.getElementVo(new JSONObject(bare)));
        ModuleVo module = DefaultComponentFactory.buildModuleVo(new JSONObject(
                "{\"module\":{\"@attributes\":{\"uid\":\"home\",\"type\":\"blankpage\"},\"title\":\"Home\",\"elements\":["
                        + bare + "," + element("promo", "carousel", 1) + "," + element("top", "label", 3) + "]}}"));
        // Of three entries only the label survives: the bare one has no type, and the carousel one
        // is left out as well.
        assertEquals(1, module.getElements().size());
        assertEquals("top", module.getElements().get(0).getUid());
    }

    @Test
    public void historyGoesBackWithinEachContextAndThroughASectionReference() {
        HistoryStack stack = new HistoryStack();
        History first = new History();
        first.setModId("list");
        History second = new History();
        second.setModId("detail");
        stack.addItem(1, first);
        stack.addItem(1, second);
        History other = new History();
        other.setModId("account");
        stack.addItem(2, other);

        // In context 1 the newest entry is detail, but the view to go back to is list; context 2
        // holds a single entry and gives that entry.
        assertEquals("detail", ((History) stack.getLastItem(1, true)).getModId());
        assertEquals("list", stack.getLastHistoryView(1).getModId());
        assertEquals("account", stack.getLastHistoryView(2).getModId());

        HistorySection section = new HistorySection();
        section.setSectionRef(1);
        stack.addItem(3, section);
        // Context 3 holds only a section that refers to context 1, so its back view is resolved
        // through that reference and gives list.
        assertEquals("list", stack.getLastHistoryView(3).getModId());
        // Once the other histories are cleared, the section's reference leads nowhere and the
        // lookup returns null.
        stack.clearAllItemInOtherHistories(3);
        assertNull(stack.getLastHistoryView(3));
    }
}
