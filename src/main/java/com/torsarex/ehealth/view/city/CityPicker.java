package com.torsarex.ehealth.view.city;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.torsarex.ehealth.R;

/**
 * Two wheels side by side: the province, and the cities of the chosen province. Provinces come
 * from R.array.provinces; the cities of province n are the string-array that R.array.province_cities
 * holds at index n.
 */
public class CityPicker extends LinearLayout {

	private NumberPicker provincePicker;
	private NumberPicker cityPicker;
	private String[][] cities;

	public CityPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		LayoutInflater.from(context).inflate(R.layout.view_city_picker, this, true);

		String[] provinces = getResources().getStringArray(R.array.provinces);
		TypedArray refs = getResources().obtainTypedArray(R.array.province_cities);
		// province_cities must hold as many entries as provinces, in the same order.
		cities = new String[provinces.length][];
		for (int i = 0; i < provinces.length; i++) {
			// Each entry must reference a string-array. A missing one gives id 0, and
			// getStringArray throws.
			cities[i] = getResources().getStringArray(refs.getResourceId(i, 0));
		}
		refs.recycle();

		provincePicker = (NumberPicker) findViewById(R.id.city_picker_province);
		cityPicker = (NumberPicker) findViewById(R.id.city_picker_city);
		// Values come only from scrolling, as with the nation picker.
		provincePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		cityPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		provincePicker.setMinValue(0);
		provincePicker.setMaxValue(provinces.length - 1);
		provincePicker.setDisplayedValues(provinces);
		provincePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				showCities(newVal);
			}
		});
		// Fills the city wheel for the first province, matching the province wheel's starting
		// value 0.
		showCities(0);
	}

	private void showCities(int province) {
		// The old names must go before the range shrinks, or NumberPicker rejects the new range.
		cityPicker.setDisplayedValues(null);
		cityPicker.setMinValue(0);
		cityPicker.setMaxValue(cities[province].length - 1);
		cityPicker.setDisplayedValues(cities[province]);
		// Each province change returns to its first city.
		cityPicker.setValue(0);
	}

	public String getCity_string() {
		String[] list = cities[provincePicker.getValue()];
		// The index is capped at the last city, so it never runs past the list.
		return list[Math.min(cityPicker.getValue(), list.length - 1)];
	}
}
