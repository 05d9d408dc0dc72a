/*
 * Shows one recipe ingredient as a bullet line, or as a bold header, and rewrites the quantities
 * in its text when the number of portions changes. The constructor that takes portions parses
 * every number in the ingredient text into two parallel lists: the matched text and its value for
 * a single portion. updateValue later multiplies each stored value by the new portion count and
 * puts the result back where that number stood. Views built without portions have no parsed
 * values, and views built from a layout have no ingredient, so isHeader and updateValue need one
 * of the ingredient constructors.
 */
package com.dorvovan.myrecipes.view.textview;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvovan.myrecipes.R;
import com.dorvovan.myrecipes.models.object.Ingredient;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IngredientTextView extends TextView {

	private Ingredient mIngredient;
	private List<String> mIngredientValue;
	private List<Double> mOnePortionValue;
	/**
	 * Portion count the ingredient text was written for; it stays 0 when no count is given, and
	 * updateValue compares against it.
	 */
	private int mOriginalPortions;

	public IngredientTextView(Context context, Ingredient ingredient) {
		super(context);
		init(context, ingredient);
		this.setIngredientValue(ingredient, 0);
		mIngredient = ingredient;
	}
	
	public IngredientTextView(Context context, Ingredient ingredient, int portions) {	    
		super(context);
		init(context, ingredient);
		this.setIngredientValue(ingredient, portions);
		mIngredient = ingredient;
		mOriginalPortions = portions;
	}
	
	public IngredientTextView(Context context) {
		super(context);		
	}
	
	public IngredientTextView(Context context, AttributeSet attrs) {
		super(context, attrs);	
	}
	
	public IngredientTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);		
	}
	
	public boolean isHeader() {
		return mIngredient.isHeader();
	}
	
	private void init(Context context, Ingredient ingredient) {
		// Set the textsize
		int textSize = context.getResources().getInteger(R.integer.textsize);
		this.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		
		if (ingredient.isHeader()) {
			this.setTypeface(this.getTypeface(), Typeface.BOLD);
			this.setText(ingredient.getText());
		}
		else {
			this.setText("\u2022 " + ingredient.getText());
		}
		
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Margins are in pixels: 30 on the left and 20 on top.
		layoutParams.setMargins(30, 20, 0, 0);
		this.setLayoutParams(layoutParams);		
	}
	
	/**
	 * Adds strike-through while keeping any paint flags already set.
	 */
	public void setPaintFlags() {
		this.setPaintFlags(this.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);		
	}
	
	/**
	 * Parses in three passes: mixed numbers, then fractions, then plain numbers. After each match
	 * its text is removed from the working copy, so a looser later pattern cannot count the same
	 * digits again. Example with portions 4 and "1 1/2 dl milk": the first pass reads whole 1,
	 * numerator 1 and denominator 2, giving sum 1.5, and stores "1 1/2" with 0.375; the later
	 * passes find nothing left.
	 */
	private void setIngredientValue(Ingredient ingredient, int portions) {
		// A count of 0 or less leaves both lists null, which updateValue treats as nothing to
		// rescale.
		if (portions > 0) {
			try {
			    mIngredientValue = new ArrayList<String>();
			    mOnePortionValue = new ArrayList<Double>();
			    
			    String ingredientString = ingredient.getText();
			    
			    // Check for mixed numbers, e.g. "1 1/2"
			    String findRegexMulti = "(\\d+\\ \\d+\\/\\d+)";

				Pattern p = Pattern.compile(findRegexMulti);
				Matcher m = p.matcher(ingredientString);
				
			    double whole;	
				double numerator;
				double denominator;
				while (m.find()) {
					String findRegex = "(/)|(\\d+\\.\\d+)|(\\d+)";
					Pattern p2 = Pattern.compile(findRegex);
					Matcher m2 = p2.matcher(m.group());
					// -1 marks a part not read yet; the pattern only matches unsigned digits, so a
					// real part is never -1.
					whole = -1;
					numerator = -1;
					denominator = -1;

					while (m2.find()) {
						if (!m2.group().equals("/")) {
							if (whole == -1) {
								whole = Double.parseDouble(m2.group());
							}
							else if (numerator == -1) {
								numerator = Double.parseDouble(m2.group());
							}
							else {
								denominator = Double.parseDouble(m2.group());
							}
						}
						else {
							// Skip
						}
					}
					if (whole != -1 && numerator != -1 && denominator != -1) {
						double sum = whole + (numerator/denominator);
						double onePortion = sum / portions;
				
						mIngredientValue.add(m.group());
						mOnePortionValue.add(onePortion);
					}
					// Ta bort strängen som uppfylldes av matchningen som nu
					// har ha behandlats!
					ingredientString = ingredientString.replace(m.group(), "");
				}

				// 3/4 kanel
				String findRegex = "(\\d+\\/\\d+)";
				p = Pattern.compile(findRegex);
				m = p.matcher(ingredientString);					
				
				while (m.find()) {
					String findRegex2 = "(/)|(\\d+\\.\\d+)|(\\d+)";
					Pattern p2 = Pattern.compile(findRegex2);
					Matcher m2 = p2.matcher(m.group());
					numerator = -1;
					denominator = -1;
					
					while (m2.find()) {
						if (!m2.group().equals("/")) {
							if (numerator == -1) {
								numerator = Double.parseDouble(m2.group());
							}
							else {
								denominator = Double.parseDouble(m2.group());
							}
						}
						else {
							// Skip
						}
					}
					if (numerator != -1 && denominator != -1) {
						double sum = (numerator/denominator);						
						double onePortion = sum / portions;
					
						mIngredientValue.add(m.group());
						mOnePortionValue.add(onePortion);													
					}

					// Ta bort strängen som uppfylldes av matchningen som nu
					// har ha behandlats!
					ingredientString = ingredientString.replace(m.group(), "");
				}
					
				// 3 blad persilja
				findRegex = "(\\d+\\.\\d+)|(\\d+\\,\\d+)|(\\d+)";
				p = Pattern.compile(findRegex);
				m = p.matcher(ingredientString);					
				
				// The third pass takes decimals written with a point or a comma. The comma becomes
				// a point only for parsing, while the stored key keeps the original text so
				// updateValue can match it. The value is rounded to two places first, e.g. "0,25"
				// with portions 2 gives 0.25 and then 0.125 per portion.
				while (m.find()) {
					String mgroup = m.group().replace(',', '.');
					Double value = Double.parseDouble(mgroup);
					value *= 100;
					value = (double) Math.round(value);
					value /= 100;
					double onePortion = value / portions;
					
					mIngredientValue.add(m.group());
					mOnePortionValue.add(onePortion);			
				}
			}
			catch (NumberFormatException ne) {
				// A failed parse ends parsing here and keeps the entries already added.
				Log.d("IngredientTextView.", "NumberFormatException. " + ne.getMessage());
			}
		}
	}
	
	public void updateValue(int portions) {		
		// Asking for the original portion count restores the stored text unchanged instead of
		// reformatting it, as does a view built without portions, which has no values.
		if (portions != mOriginalPortions && mIngredientValue != null) {
			double newValue;
			double roundedValue;
			int i;
			// Shows at most one decimal and no trailing zero, so 3.0 prints as "3".
			DecimalFormat decimalFormat = new DecimalFormat("#.#"); 
			// The two lists are parallel and in parse order: mixed numbers, then fractions, then
			// plain numbers. Each number in the text is replaced once, where it stands, so "2" is
			// not replaced inside "12" or inside a value already replaced.
			Matcher m = Pattern.compile("(\\d+\\ \\d+\\/\\d+)|(\\d+\\/\\d+)|(\\d+\\.\\d+)|(\\d+\\,\\d+)|(\\d+)")
					.matcher(mIngredient.getText());
			StringBuffer ingredientString = new StringBuffer();
			// Example: a view built for 4 portions from "1 1/2 dl milk" and asked for 8 maps "1
			// 1/2" to 0.375 * 8 = 3, and the text becomes "3 dl milk". Numbers that are not in the
			// list are left as written.
			while (m.find()) {
				i = mIngredientValue.indexOf(m.group());
				if (i != -1) {
					newValue = mOnePortionValue.get(i) * portions;
					roundedValue = round(newValue, 2);

					m.appendReplacement(ingredientString,
							Matcher.quoteReplacement(decimalFormat.format(roundedValue)));
				}
			}
			// Copies the text after the last replaced number, or all of the text when nothing was
			// replaced.
			m.appendTail(ingredientString);
			this.setText("\u2022 " + ingredientString);
		}
		else {
			this.setText("\u2022 " + mIngredient.getText());
		}
	}
	
	/**
	 * Rounds half up to the given number of places through a BigDecimal built from the exact value
	 * of the double; negative places throw IllegalArgumentException.
	 */
	private static double round(double value, int places) {
	    if (places < 0) throw new IllegalArgumentException();

	    BigDecimal bd = new BigDecimal(value);
	    bd = bd.setScale(places, RoundingMode.HALF_UP);
	    return bd.doubleValue();
	}
}
