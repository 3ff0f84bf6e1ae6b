package com.zenravel.plugin.condition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telnodex.mykey.AppHost;
import com.zenravel.client.android.mobyk.enums.Operator;
import com.zenravel.plugin.condition.model.ConditionVo;
import com.zenravel.plugin.condition.operation.IConditionOperation;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ConditionRulesTest {

    @After
    public void close() {
        AppHost.close();
    }

    private static String value(String text) {
        return "/static/number[\\\"" + text + "\\\"]";
    }

    private static String expr(int index, String operator, String... operands) {
        StringBuilder b = new StringBuilder("\"expr_" + index + "\":{\"operator\":\"" + operator + "\"");
        for (int i = 0; i < operands.length; i++) {
            b.append(",\"operande_").append(i + 1).append("\":\"").append(value(operands[i])).append("\"");
        }
        return b.append('}').toString();
    }

    private static ConditionVo condition(String pattern, String... expressions) throws Exception {
        return new ConditionVo(new JSONObject("{\"logicPattern\":\"" + pattern + "\",\"expressions\":{"
                + String.join(",", expressions) + "}}"));
    }

    @Test
    public void nestedExpressionsOfEachOperationFamily() throws Exception {
        ConditionParser parser = new ConditionParser(AppHost.launch().getContentAccessor());
        String[] expressions = {
                expr(1, "EQUALS", "12", "12"),
                expr(2, "GREATHER_THAN", "3", "7"),
                expr(3, "BETWEEN", "5", "1", "10"),
                expr(4, "STARTBY", "mobile key", "mobile"),
                expr(5, "LIKE", "mobile key", "key")};
        assertTrue(parser.isTrueCondition(condition("AND(expr_1,OR(expr_2,expr_3))", expressions)));
        assertFalse(parser.isTrueCondition(condition("AND(expr_1,expr_2)", expressions)));
        assertTrue(parser.isTrueCondition(condition("!expr_2", expressions)));
        assertTrue(parser.isTrueCondition(condition("AND(expr_4,expr_5)", expressions)));
        assertFalse(parser.isTrueCondition(condition("AND(expr_3,!expr_5)", expressions)));
        assertTrue(parser.isTrueCondition(null));
    }

    @Test
    public void containsMatchesANumberOnlyWithANumber() {
        IConditionOperation contains = OperationFactory.makeOperation(Operator.CONTAINS, null);
        assertFalse(contains.isTrue(Arrays.asList(Arrays.asList("mobile"), 0)));
        assertTrue(contains.isTrue(Arrays.asList(Arrays.asList("mobile", "0"), 0)));
    }

    @Test
    public void formulaIsComputedWithItsVariables() {
        assertEquals(14f, OperationUtils.executeFormula("2+3*4"), 0f);
        assertEquals(7.5f, OperationUtils.executeFormula("width/2", Collections.singletonMap("width", 15f)), 0f);
    }

    @Test
    public void formulaVariableIsNotReplacedInsideALongerOne() {
        Map<String, Float> values = new LinkedHashMap<>();
        values.put("var1", 2f);
        values.put("var10", 5f);
        assertEquals(7f, OperationUtils.executeFormula("var10+var1", values), 0f);
    }
}
