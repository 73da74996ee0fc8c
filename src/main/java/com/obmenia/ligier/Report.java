package com.obmenia.ligier;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obmenia.ligier.model.Forecast;
import com.obmenia.ligier.model.Mix;
import com.obmenia.ligier.model.Product;

/**
 * The report of one mix: its name and date, the weather it was planned with, its products in
 * mixing order and its water quality. Shown on screen and sent by e-mail as a picture.
 */
public class Report {

	/**
	 * Width in pixels of the picture that asBitmap draws.
	 */
	private static final int BITMAP_WIDTH = 720;

	private Context context;
	private Mix mix;

	public Report(Context context, Mix mix) {
		this.context = context;
		this.mix = mix;
	}

	public View asView() {
		View view = LayoutInflater.from(context).inflate(R.layout.report, null);

		((TextView) view.findViewById(R.id.name)).setText(mix.getName());
		((TextView) view.findViewById(R.id.date)).setText(DateFormat.format("dd/MM/yyyy hh:mm", mix.getDate()));

		View base = view.findViewById(R.id.base);
		TextView recomendation = (TextView) view.findViewById(R.id.recomendation);
		if (mix.hasWeatherInfo()) {
			Forecast forecast = mix.weatherInfoIsManual() ? mix.getManualForecast() : mix.getHourlyForecast().get(0);
			((TextView) base.findViewById(R.id.city)).setText(forecast.getCity());
			((TextView) base.findViewById(R.id.temperature)).setText(forecast.getTemperature() + "ºC");
			((TextView) base.findViewById(R.id.humidity)).setText(String.valueOf(forecast.getHumidity()));
			((TextView) base.findViewById(R.id.wind)).setText(String.valueOf(forecast.getWindSpeed()));

			int image = R.drawable.recomendation_green;
			switch (mix.weatherAlertColorCode()) {
			case YELLOW:
				image = R.drawable.recomendation_yellow;
				break;
			case RED:
				image = R.drawable.recomendation_red;
				break;
			default:
			}
			recomendation.setText(mix.weatherComments());
			recomendation.setCompoundDrawablesWithIntrinsicBounds(0, image, 0, 0);
		} else {
			base.setVisibility(View.GONE);
			recomendation.setText(R.string.unknown);
		}

		// A mix read from the database has no products loaded until getProducts is called.
		mix.getProducts();
		ViewGroup products = (ViewGroup) view.findViewById(R.id.products);
		int position = 1;
		for (Product product : mix.getProductsSorted()) {
			TextView row = new TextView(context);
			row.setText(position++ + ". " + product.getName());
			products.addView(row);
		}

		View waterSection = view.findViewById(R.id.water_quality_section);
		if (!mix.canReportWaterQuality()) {
			((ViewGroup) waterSection.getParent()).removeView(waterSection);
		} else {
			((TextView) view.findViewById(R.id.water_ph_value)).setText(mix.getWaterPh().toString());
			((TextView) view.findViewById(R.id.water_hardness_value)).setText(mix.getWaterHardness().toString());

			if (!mix.hasHerbicides()) {
				View doseSection = view.findViewById(R.id.water_quality_recomendation_section);
				((ViewGroup) doseSection.getParent()).removeView(doseSection);
			} else {
				((TextView) view.findViewById(R.id.water_dose_recomendation))
						.setText(mix.requiredDose() + " cc / 100 litros de caldo");
			}
		}

		return view;
	}

	/**
	 * Lays the report out at a fixed width and draws it into a bitmap of its full height.
	 */
	public Bitmap asBitmap() {
		View view = asView();
		view.measure(View.MeasureSpec.makeMeasureSpec(BITMAP_WIDTH, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

		Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}
}
