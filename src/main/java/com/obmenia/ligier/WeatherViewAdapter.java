/*
 * Builds a single vertical weather list: a current-conditions row, today's summary, a horizontal
 * strip of hourly forecasts, one row per daily forecast and a recommendation row, with divider
 * rows between them. Callers pass two lists through the setters, and each setter refreshes the
 * list. The first hourly entry serves as the current conditions. getCount, createView and getView
 * share one position layout, with createView picking the layout and getView the binder through the
 * same tests in the same order. The recommendation combines a temperature-humidity table lookup,
 * wind speed and rain in the coming hours into a green, yellow or red level.
 */
package com.obmenia.ligier;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmenia.ligier.model.Forecast;

import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class WeatherViewAdapter extends BaseAdapter {

	/**
	 * Alert level of the recommendation; each check combines through MAX, so a later check can
	 * raise the level but never lower it.
	 */
	private enum AlertColorCode {
		GREEN, YELLOW, RED;
		
		/**
		 * Returns whichever argument is declared later in the enum, so the result rests on the
		 * declaration order GREEN, YELLOW, RED, which is the severity order; reordering the
		 * constants changes every call.
		 */
		private static AlertColorCode MAX(AlertColorCode code1, AlertColorCode code2){
			return code1.ordinal() <= code2.ordinal() ? code2 : code1;
		}
	}
	
	// Relative humidity per temperature (row = temperature - 1), decreasing in half-degree steps of temperature difference
	static int[][] psicrometicTable = {
		{100,90,81,71,62,52,43,33,24,14},
		{100,90,82,73,64,55,46,37,28,20,11},
		{100,90,82,74,66,63,50,44,36,28,20,12},
		{100,91,83,75,67,60,52,44,36,28,20,12},
		{100,91,84,76,69,61,53,46,39,32,26,17,10},
		{100,92,86,77,70,63,56,48,42,36,29,22,16},
		{100,92,86,78,71,64,57,50,44,38,33,26,19,13},
		{100,92,86,78,72,66,59,52,46,40,34,28,23,17,11},
		{100,93,86,79,73,67,61,54,48,42,35,31,26,20,14},
		{100,94,87,80,74,68,62,56,50,44,39,34,28,23,17,12},
		{100,94,87,81,75,69,63,57,51,46,41,36,30,25,20,15},
		{100,94,88,82,76,70,63,59,54,48,43,38,33,29,23,18,14},
		{100,94,88,82,77,71,65,60,55,50,46,40,33,31,26,21,17},
		{100,94,88,83,78,72,67,62,57,52,47,42,37,33,28,23,19,14},
		{100,94,88,83,79,73,68,63,58,55,48,43,39,35,30,25,21,16,12},
		{100,95,88,84,80,74,69,64,59,56,50,46,41,37,32,27,23,19,15,11},
		{100,95,90,85,80,75,70,65,60,56,52,48,43,38,33,29,26,22,17,13,10},
		{100,95,90,85,80,76,70,65,61,57,53,49,44,40,36,32,28,24,20,16,13},
		{100,95,90,85,80,76,71,66,62,58,54,50,46,42,38,34,31,27,25,19,16},
		{100,95,90,85,81,76,72,68,64,60,56,52,48,44,40,36,33,29,26,22,19},
		{100,96,90,86,82,77,73,69,65,61,57,53,49,45,41,38,34,31,27,24,21},
		{100,96,90,86,83,77,73,69,66,61,58,54,50,47,43,40,36,32,29,26,23},
		{100,96,91,87,83,78,74,70,67,62,59,55,52,48,44,41,37,34,31,28,25},
		{100,96,91,87,83,78,74,70,68,63,60,56,53,50,45,43,39,36,33,30,27},
		{100,96,91,87,83,79,75,71,69,64,61,57,54,51,47,44,41,38,35,32,29},
		{100,96,92,87,83,80,76,72,70,65,62,58,56,52,48,45,42,39,36,33,31},
		{100,96,92,88,84,81,77,72,71,66,62,59,56,53,49,46,43,40,37,35,33},
		{100,96,93,88,85,81,77,73,71,66,63,60,57,54,50,47,44,41,39,37,36},
		{100,96,93,89,85,82,78,74,72,68,64,61,58,55,52,48,45,42,40,38,36},
		{100,96,93,89,85,82,78,74,72,68,65,62,59,55,52,49,46,43,41,39,37},
		{100,96,93,89,86,82,79,75,73,68,66,63,60,57,54,49,47,44,42,40,38},
		{100,96,93,89,86,83,79,76,73,69,66,63,60,58,55,50,49,45,43,41,39},
		{100,96,93,90,86,83,79,76,74,70,67,64,61,59,56,52,50,46,44,42,40},
		{100,96,93,90,87,83,80,76,74,70,67,65,62,59,57,53,50,47,45,43,41},
		{100,96,94,90,87,83,80,77,75,71,68,65,63,60,58,54,51,48,46,44,42},
		{100,96,94,90,87,83,80,77,76,71,68,66,63,61,58,54,52,49,47,45,43},
		{100,97,94,90,87,84,81,78,76,72,69,66,64,61,59,55,53,50,48,46,44},
		{100,97,94,91,87,84,81,78,76,72,70,67,64,62,59,56,54,51,49,47,45},
		{100,97,94,91,87,84,82,78,76,73,70,67,66,63,60,56,55,52,50,48,46},
		{100,97,94,91,88,84,82,79,76,73,71,68,66,63,61,58,56,53,51,49,47}
	};
	
	/**
	 * Held by reference as passed to the setter; getView indexes it from row 6 on, so row 6 shows
	 * element 0.
	 */
	private List<Forecast> dailyForecast = new ArrayList<Forecast>();
	/**
	 * Element 0 is shown both as the current conditions and as today's row, and it drives the
	 * recommendation; while this list is empty, only four rows exist.
	 */
	private List<Forecast> hourlyForecast = new ArrayList<Forecast>();
	private boolean showDailyForecasts = false;
	private LayoutInflater inflater;
	private Context context;
	private BaseAdapter dailyForecastAdapter;
	
	public WeatherViewAdapter(Context context){
		super();
		this.inflater = LayoutInflater.from(context);
		this.context = context;
	}

	public void setDailyForecast(List<Forecast> dailyForecast) {
		this.dailyForecast = dailyForecast;
		notifyDataSetChanged();
	}

	/**
	 * Because getCount depends on this list's size, going from empty to non-empty adds the hourly,
	 * daily, recommendation and divider rows all at once.
	 */
	public void setHourlyForecast(List<Forecast> hourlyForecast) {
		this.hourlyForecast = hourlyForecast;
		notifyDataSetChanged();
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	/**
	 * Every row reports itself disabled, so no row can be clicked or selected.
	 */
	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	/**
	 * With hourly data the rows are: 0 base, 1 divider, 2 today, 3 divider, 4 hourly strip, 5
	 * divider, daily rows from 6 on, and then divider, recommendation and divider as the last
	 * three. For example, 3 daily forecasts give 3 + 5 + 4 = 12 rows, with daily rows at 6 to 8
	 * and the recommendation at 10. Without hourly data there are 4 rows: base, divider, today
	 * showing unknown values, divider.
	 */
	public int getCount() {
		// Fixed rows, plus the hourly and daily rows once hourly data is present
		return (hourlyForecast.size() > 0 ? dailyForecast.size() + 5 : 0) + 4;
	}
	
	@Override
	public int getViewTypeCount() {
		// The list reads this once, when the adapter is set, while the row count grows when the
		// forecasts come; so no row is recycled, and each view is made for its own position and
		// fits the binder for it.
		return 1;
	}
	
	@Override
	public int getItemViewType(int position) {
		return IGNORE_ITEM_VIEW_TYPE;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Positions 1, 3 and 5, together with count-3 and count-1, are dividers and get no binding.
	 * The position-2 test runs before the recommendation test, so with four rows (where count-2 is
	 * also 2) that row stays the today row. The recommendation, which reads hourlyForecast.get(0),
	 * is therefore bound only when hourly data exists.
	 */
	public View getView(int position, View v, ViewGroup parent) {
		if (v == null)
			v = createView(position, parent);
		if (position == 0)
			bindBaseView(v, hourlyForecast.size() > 0 ? hourlyForecast.get(0) : null);
		else if (position == 2)
			bindTodayForecastView(v, hourlyForecast.size() > 0 ? hourlyForecast.get(0) : null);
		else if (position == 4)
			bindHourlyForecastView((HListView)v, hourlyForecast);
		else if (position + 2 == getCount())
			bindRecomendationView((TextView)v, hourlyForecast);
		else if (position != 1 && position != 3 && position != 5 && position + 3 != getCount() && position + 1 != getCount())
			bindDailyForecastView(v, dailyForecast.get(position - 6));
		return v;
	}
	
	/**
	 * Tests positions in the same order as getView, so each binder gets the layout it casts to: an
	 * HListView at position 4 and a TextView for the recommendation.
	 */
	protected View createView(int position, ViewGroup parent){
		View view;
		if (position == 0)
			view = inflater.inflate(R.layout.row_weather_base, parent, false);
		else if (position == 2)
			view = inflater.inflate(R.layout.row_daily_forecast, parent, false);
		else if (position == 4)
			view = inflater.inflate(R.layout.row_hourly_forecast, parent, false);
		else if (position + 2 == getCount())
			view = inflater.inflate(R.layout.row_recomendation, null);
		else if (position == 1 || position == 3 || position == 5 || position + 3 == getCount() || position + 1 == getCount())
			view = inflater.inflate(R.layout.divider, parent, false);
		else
			view = inflater.inflate(R.layout.row_daily_forecast, parent, false);
		return view;
	}

	/**
	 * With no current forecast, every field shows the unknown string rather than stale or empty
	 * text.
	 */
	private void bindBaseView(View v, Forecast currentFocast) {
		if (currentFocast != null) {
			((TextView) v.findViewById(R.id.city)).setText(currentFocast.getCity());
			((TextView) v.findViewById(R.id.temperature)).setText(currentFocast.getTemperature() + "ºC");
			((TextView) v.findViewById(R.id.humidity)).setText(String.valueOf(currentFocast.getHumidity()));
			((TextView) v.findViewById(R.id.wind)).setText(String.valueOf(currentFocast.getWindSpeed()));
		} else {
			((TextView) v.findViewById(R.id.city)).setText(context.getString(R.string.unknown));
			((TextView) v.findViewById(R.id.temperature)).setText(context.getString(R.string.unknown));
			((TextView) v.findViewById(R.id.humidity)).setText(context.getString(R.string.unknown));
			((TextView) v.findViewById(R.id.wind)).setText(context.getString(R.string.unknown));
		}
	}

	/**
	 * Must run after bindDailyForecastView, which always hides the today marker; reversing the two
	 * calls would leave the marker hidden.
	 */
	private void bindTodayForecastView(View v, Forecast forecast) {
		bindDailyForecastView(v, forecast);
		v.findViewById(R.id.today).setVisibility(View.VISIBLE);
	}
	/**
	 * The "EEEE" pattern gives the full weekday name. A null forecast shows the unknown string and
	 * clears the icon. The today marker is hidden on every call, so only bindTodayForecastView
	 * shows it.
	 */
	private void bindDailyForecastView(View v, Forecast forecast) {
		if (forecast != null) {
			((TextView) v.findViewById(R.id.day)).setText(DateFormat.format("EEEE", forecast.getDate()));
			((TextView) v.findViewById(R.id.maxTemperature)).setText(forecast.getMaxTemperature() + "ºC");
			((TextView) v.findViewById(R.id.minTemperature)).setText(forecast.getMinTemperature() + "ºC");
			((ImageView) v.findViewById(R.id.image)).setImageResource(weatherIconResourceFromString(forecast.getIcon()));
		} else {
			((TextView) v.findViewById(R.id.day)).setText(context.getString(R.string.unknown));
			((TextView) v.findViewById(R.id.maxTemperature)).setText(context.getString(R.string.unknown));
			((TextView) v.findViewById(R.id.minTemperature)).setText(context.getString(R.string.unknown));
			((ImageView) v.findViewById(R.id.image)).setImageDrawable(null);
		}
		v.findViewById(R.id.today).setVisibility(View.GONE);
	}
	/**
	 * Installs a new inner adapter on each bind, reading the list passed in. Its getView inflates
	 * a fresh item every time and shows the hour with the 12-hour "hh" pattern, so 15:00 and 03:00
	 * both read 03.
	 */
	private void bindHourlyForecastView(HListView hListView, final List<Forecast> forecasts) {
		hListView.setAdapter(new BaseAdapter() {
			public int getCount() {
				return forecasts.size();
			}
			public Forecast getItem(int i) {
				return forecasts.get(i);
			}
			public long getItemId(int i) {
				return i;
			}
			public View getView(int position, View v, ViewGroup parent) {
				Forecast forecast = forecasts.get(position);
				v = inflater.inflate(R.layout.item_hourly_forecast, null);
				((TextView) v.findViewById(R.id.hour)).setText(DateFormat.format("hh", forecast.getDate()));
				((TextView) v.findViewById(R.id.temperature)).setText(forecast.getTemperature() + "ºC");
				((ImageView) v.findViewById(R.id.image)).setImageResource(weatherIconResourceFromString(forecast.getIcon()));
				return v;
			}
		});
	}
	/**
	 * Runs three checks in order, each of which may raise the level and record one message:
	 * temperature with humidity, then wind, then rain. Needs a non-empty list; getView only calls
	 * it in that case.
	 */
	private void bindRecomendationView(TextView tv, List<Forecast> forecasts){
		AlertColorCode alertCode = AlertColorCode.GREEN;
		String alertCodeTemp = null;
		String alertCodeWind = null;
		String alertCodeRain = null;
		Forecast currentForecast = forecasts.get(0);
		//Temperature and humidity evaluation
		if (currentForecast.getTemperature().intValue() > 40){
			alertCode = AlertColorCode.MAX(alertCode, AlertColorCode.RED);
			alertCodeTemp = "Alto riesgo de evaporaci\u00f3n";
		}else if (currentForecast.getTemperature().intValue() < 1){
			alertCode = AlertColorCode.MAX(alertCode, AlertColorCode.RED);
		}else {
			int scale;
			// The row index is the whole temperature minus one, so 1 to 40 degrees map to rows 0
			// to 39.
			int[] scaleTable = psicrometicTable[currentForecast.getTemperature().intValue() - 1];
			// Stops at the first adjacent pair where the humidity is at most the left value and
			// above the right one; scale is that column, and each column stands for half a degree.
			// Example at 20 degrees and 80 humidity: row 19 starts 100,95,90,85,81,76, and 80
			// first falls between 81 and 76 at scale 4, giving 2 degrees and green. With no
			// bracketing pair, scale ends at the lower of 19 and the row length minus one.
			for (scale = 0; scale < 19 && scale < scaleTable.length - 1; scale++)
				if (currentForecast.getHumidity().intValue() <= scaleTable[scale] && currentForecast.getHumidity().intValue() > scaleTable[scale+1])
					break;
			float deltaTemp = scale / 2f;
			// Scale 0 to 13 gives less than 7 (green) and 14 to 18 gives yellow. Because the loop
			// caps scale at 19, 9.5 is the only red value this branch can produce.
			if (deltaTemp < 7){
				alertCode = AlertColorCode.MAX(alertCode, AlertColorCode.GREEN);
			}else if (deltaTemp <= 9){
				alertCode = AlertColorCode.MAX(alertCode, AlertColorCode.YELLOW);
				alertCodeTemp = "Riesgo de evaporaci\u00f3n";
			}else{
				alertCode = AlertColorCode.MAX(alertCode, AlertColorCode.RED);
				alertCodeTemp = "Alto riesgo de evaporaci\u00f3n";
			}
		}
		//Wind evaluation
		if (currentForecast.getWindSpeed().intValue() <= 15){
			alertCode = AlertColorCode.MAX(alertCode, AlertColorCode.GREEN);
		}else if (currentForecast.getWindSpeed().intValue() <= 20){
			alertCode = AlertColorCode.MAX(alertCode, AlertColorCode.YELLOW);
			alertCodeWind = "Riesgo de deriva";
		}else{
			alertCode = AlertColorCode.MAX(alertCode, AlertColorCode.RED);
			alertCodeWind = "Alto riesgo de deriva";
		}
		//Rain evaluation
		for(Forecast f : forecasts){
			// only look at the next six hours
			if (f.getDate().getTime() - (new Date()).getTime() > 21600000L)
				break;
			// Lowercasing makes the match ignore case, so "Rain" and "light rain" both trigger the
			// alert.
			if (f.getWeather().toLowerCase().contains("rain")){
				alertCodeRain = "Riesgo de precipitaci\u00f3n";
				alertCode = AlertColorCode.MAX(alertCode, AlertColorCode.RED);
			}
		}
		
		// Every constant has a case below, so -1 is always replaced.
		int imageResource = -1;
		switch(alertCode){
		case GREEN:
			imageResource =  R.drawable.recomendation_green;
			break;
		case YELLOW:
			imageResource =  R.drawable.recomendation_yellow;
			break;
		case RED:
			imageResource =  R.drawable.recomendation_red;
			break;
		}
		String tvText = "";
		// Non-green text joins the recorded messages in the order temperature, wind, rain, one per
		// line. If red comes only from a temperature below 1, no message is recorded and the text
		// is empty.
		if (alertCode == AlertColorCode.GREEN){
			tvText = "Óptimo para aplicar";
		}else{
			if (StringUtils.isNotBlank(alertCodeTemp))
				tvText += alertCodeTemp;
			if (StringUtils.isNotBlank(alertCodeWind)){
				if (tvText.length() > 0) tvText += "\n";
				tvText += alertCodeWind;
			}
			if (StringUtils.isNotBlank(alertCodeRain)){
				if (tvText.length() > 0) tvText += "\n";
				tvText += alertCodeRain;
			}
		}


		tv.setText(tvText);
		// Puts the level's image above the text.
		tv.setCompoundDrawablesWithIntrinsicBounds(0, imageResource, 0, 0);
	}
	/**
	 * Unmatched codes fall back to weather01d. So does null, since equals is called on the
	 * literal.
	 */
	private int weatherIconResourceFromString(String icon) {
		int id = R.drawable.weather01d;
		if ("01d".equals(icon))
			id = R.drawable.weather01d;
		else if ("01n".equals(icon))
			id = R.drawable.weather01n;
		else if ("02d".equals(icon))
			id = R.drawable.weather02d;
		else if ("02n".equals(icon))
			id = R.drawable.weather02n;
		else if ("03d".equals(icon))
			id = R.drawable.weather03d;
		else if ("03n".equals(icon))
			id = R.drawable.weather03n;
		else if ("04d".equals(icon))
			id = R.drawable.weather04d;
		else if ("04n".equals(icon))
			id = R.drawable.weather04n;
		else if ("09d".equals(icon))
			id = R.drawable.weather09d;
		else if ("09n".equals(icon))
			id = R.drawable.weather09n;
		else if ("10d".equals(icon))
			id = R.drawable.weather10d;
		else if ("10n".equals(icon))
			id = R.drawable.weather10n;
		else if ("11d".equals(icon))
			id = R.drawable.weather11d;
		else if ("11n".equals(icon))
			id = R.drawable.weather11n;
		else if ("13d".equals(icon))
			id = R.drawable.weather13d;
		else if ("13n".equals(icon))
			id = R.drawable.weather13n;
		else if ("50d".equals(icon))
			id = R.drawable.weather50d;
		else if ("50n".equals(icon))
			id = R.drawable.weather50n;
		return id;
	}

}
