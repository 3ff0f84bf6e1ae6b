package com.zenravel.plugin.condition;

import android.content.Context;
import android.util.Log;

import com.zenravel.client.android.mobyk.enums.ContentSource;
import com.zenravel.client.android.mobyk.object.action.instruction.math.IMathOperation;
import com.zenravel.client.android.mobyk.object.action.instruction.math.MathOperationFormulaVo;
import com.zenravel.client.android.mobyk.object.action.instruction.math.MathOperationNumberVo;
import com.zenravel.client.android.mobyk.utils.ObjectConverterUtils;
import com.zenravel.client.android.mobyk.utils.SizeUtils;
import com.zenravel.plugin.path.parser.PathParser;
import com.zenravel.plugin.path.utils.PathHelper;
import com.udojava.evalex.Expression;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Helpers shared by the operations to validate value lists and evaluate math formulas.
 */
public class OperationUtils {

	private static final String TAG = "OperationUtils";

	/**
	 * Check the size of the list.
	 * 
	 * @param values
	 * @param minSize
	 * @param maxSize
	 * @return boolean true if all is ok.
	 */
	public static boolean checkListSize(List<Object> values, int minSize, int maxSize, String TAG) {
		if (values != null) {
			// Both bounds are inclusive. With min 2 and max 2, exactly two values are required. A
			// null list is logged and gives false.
			if (minSize <= values.size() && values.size() <= maxSize) {
				return true;
			} else {
				Log.e(TAG, "Array values base size. Size : " + values);
			}
		} else {
			Log.e(TAG, "Array values is null");
		}
		return false;
	}

	/**
	 * Check the type of object in list.
	 * All objects must be of the same authorized type.
	 * 
	 * @param values
	 * @param authorizedTypes
	 * @return true if all values have an authorized type
	 */
	public static boolean checkValueType(List<Object> values, Class authorizedTypes[], String TAG) {

		// The first authorized type matched by the first value becomes the reference. Every later
		// value must be assignable to that same type, so with {Number, String} the list [1, "a"]
		// fails. The order of authorizedTypes matters, and an empty list returns true.
		boolean checked = true;
		Class classRef = null;
		for (Object value : values) {

			boolean containClass = false;
			
			for (Class mClass : authorizedTypes) {

				if (mClass.isAssignableFrom(value.getClass())) {
					containClass = true;
					if (classRef == null) {
						classRef = mClass;
					}
				}
			}

			if (classRef == null || !classRef.isAssignableFrom(value.getClass())) {
				Log.e(TAG, "Objects must belong to the same class.");
				containClass = false;
			}

			if (!containClass) {
				Log.e(TAG, value.getClass() + " is not allowed.");
				checked = false;
				break;
			}
		}
		return checked;
	}

	/**
	 * Check if values are localisation
	 * 
	 * @param values
	 * @return true if all values are "lat,long" strings
	 */
	public static boolean checkIsLocalizedValues(List<Object> values, String TAG) {
		boolean checked = true;
		for (Object value : values) {
			if (!(value instanceof String)) {
				Log.e(TAG, "Value must be a localisation.");
				checked = false;
				break;
			}

			// Only the shape is checked: exactly two comma separated parts, as in "48.8,2.3". The
			// parts are not parsed. An empty list returns true.
			String coordinate[] = ((String) value).split(",");
			if (!(coordinate.length == 2)) {
				Log.e(TAG, "Value must be a localisation.");
				checked = false;
				break;
			}
		}

		return checked;
	}

	/**
	 * Execute the formula with a hashmap value of variables.
	 * 
	 * @param formulaPattern
	 * @param values
	 * @return the result of the formula
	 */
	public static float executeFormula(String formulaPattern, Map<String, Float> values) {

		List<String> keys = new ArrayList<String>(values.keySet());
		Collections.sort(keys, new Comparator<String>() {
			@Override
			public int compare(String a, String b) {
				return b.length() - a.length();
			}
		});
		for (String key : keys) {
			// Keys are substituted as raw text, so {"var1": 2.0} turns "var1*3" into "2.0*3".
			formulaPattern = formulaPattern.replace(key, Float.toString(values.get(key)));
		}

		return executeFormula(formulaPattern);
	}

	/**
	 * Execute formula
	 * 
	 * @param formulaPattern
	 * @return the result of the formula
	 */
	public static float executeFormula(String formulaPattern) {

		Expression expression = new Expression(formulaPattern);

		// EvalEx returns a BigDecimal, which is narrowed to float here.
		return expression.eval().floatValue();
	}

	/**
	 * Generate the value in function of math operation and path parser.
	 * Can optimize element sized in the view depending on the view screen.
	 * @param operation
	 * @param pathParser
	 * @param optimizeElementScreen
	 * @return the computed value
	 */
	public static float executeFormula(IMathOperation operation, PathParser pathParser, boolean optimizeElementScreen) {

		// Operation types other than FORMULA and NUMBER return 0.
		float value = 0;

		switch (operation.getOperationType()) {
		case FORMULA:
			MathOperationFormulaVo math = (MathOperationFormulaVo) operation;

			Map<String, Float> values = new HashMap<String, Float>();

			for(String code : math.getVariablesPath().keySet()){

				String path = math.getVariablesPath().get(code);
				float newValue = pathParser.parseFloat(path);

				// Only values whose path is not from an ELEMENT source are scaled. Element values
				// are kept as read.
				if(optimizeElementScreen && PathHelper.getContentSourceTypeByPath(path)!=ContentSource.ELEMENT){
					newValue = SizeUtils.getOptimalSizeFloatValue(newValue);
				}

				values.put(code, newValue);
			}

			value = executeFormula(math.getFormulaPattern(), values);
			break;

		case NUMBER:
			MathOperationNumberVo nu = (MathOperationNumberVo) operation;
			value = pathParser.parseMathPath(nu.getValue()).floatValue();

			break;
		default:
			break;
		}

		return value;
	}

	/**
	 * Scale static value in formula for a "contextual formula".
	 * @param context
	 * @param math
	 * @return the formula pattern with its static numbers scaled
	 */
	public static String scaleStaticNumberInFormula(Context context, MathOperationFormulaVo math){

		//Delete var*
		String value = math.getFormulaPattern();
		// Variable codes are removed first so that digits in their names are not taken as
		// literals. Only digit runs count, so 1.5 yields the numbers 1 and 5. Example: "var1*2+10"
		// leaves "2" and "10".
		for(String codeVar : math.getVariablesPath().keySet()){
			value = value.replace(codeVar, "");
		}

		//Get number in math operation
		value = value.replaceAll("[^0-9]+", " ");

		//Replace each static number by a temporary code
		String newValue = math.getFormulaPattern();
		List<String> numbers = Arrays.asList(value.trim().split(" "));

		int cpt=0;
		for(String number :numbers){

			// When a variable name ends with the number, that name and the matching placeholder
			// are masked, so the replacement hits the standalone literal. Example: "var1*1" becomes
			// "var1*item0".
			if(newValue.contains("var"+number)){
				newValue = StringUtils.replace(newValue, "var"+number, "[XXX]");
				newValue = StringUtils.replace(newValue, "item"+number, "[YYY]");
			}

			newValue = newValue.replaceFirst("(?<![A-Za-z0-9_])(?=[0-9])" + number + "(?![0-9])", "item"+cpt);
			cpt++;
			newValue = StringUtils.replace(newValue, "[XXX]", "var"+number);
			newValue = StringUtils.replace(newValue, "[YYY]", "item"+number);
		}

		//Replace each temporary code by its scaled value
		cpt=0;
		for(String number :numbers){

			float numberF = 0;
			try{
				numberF = ObjectConverterUtils.castToNumberValue(number).floatValue();
			}catch(NumberFormatException ex){
				Log.e(TAG, "Parse error", ex);
			}

			Float newValueF = SizeUtils.getOptimalSizeFloatValue(context, numberF);
			// Placeholders are filled in the order they were assigned, item0 first, so each
			// literal receives its own scaled value.
			newValue = StringUtils.replaceOnce(newValue, "item"+cpt, String.valueOf(newValueF));
			cpt++;
		}

		return newValue;
	}

}
