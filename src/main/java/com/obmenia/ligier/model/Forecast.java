/*
 * Holds one weather reading or forecast entry: date, temperatures, humidity, wind, city, a weather
 * description and an icon code, plus a one-to-one link to the Mix that owns it. Mix reads its
 * temperature, humidity, wind speed, date and weather text to rate conditions for applying a mix.
 * getIconResource turns the stored icon code into an Android drawable id. The numeric fields are
 * boxed Integers, so each stays null until set.
 */
package com.obmenia.ligier.model;

import com.obmenia.ligier.R;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.OneToOne;

public class Forecast extends BaseEntity {
	
	/**
	 * Mix compares this against its own date to keep rain checks within six hours.
	 */
	@Column
	private Date date;
	@Column
	private Integer temperature;
	@Column
	private Integer minTemperature;
	@Column
	private Integer maxTemperature;
	@Column
	private Integer humidity;
	@Column
	private Integer windDegrees;
	@Column
	private Integer windSpeed;
	@Column
	private String city;
	@Column
	private String weather;
	@Column
	private String icon;
	/**
	 * Back-reference to the owning Mix, which names this field through mappedBy = "mix" on its
	 * forecast mappings.
	 */
	@OneToOne
	private Mix mix;

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public Integer getTemperature() {
		return temperature;
	}

	public void setTemperature(Integer temperature) {
		this.temperature = temperature;
	}

	public Integer getMinTemperature() {
		return minTemperature;
	}

	public void setMinTemperature(Integer minTemperature) {
		this.minTemperature = minTemperature;
	}

	public Integer getMaxTemperature() {
		return maxTemperature;
	}

	public void setMaxTemperature(Integer maxTemperature) {
		this.maxTemperature = maxTemperature;
	}

	public Integer getHumidity() {
		return humidity;
	}

	public void setHumidity(Integer humidity) {
		this.humidity = humidity;
	}

	public Integer getWindDegrees() {
		return windDegrees;
	}

	public void setWindDegrees(Integer windDegrees) {
		this.windDegrees = windDegrees;
	}

	public Integer getWindSpeed() {
		return windSpeed;
	}

	public void setWindSpeed(Integer windSpeed) {
		this.windSpeed = windSpeed;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getWeather() {
		return weather;
	}

	public void setWeather(String weather) {
		this.weather = weather;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	/**
	 * Resolves the drawable from the icon code, not from the weather text. A null or unknown code
	 * yields weather01d.
	 */
	public int getIconResource() {
		return weatherIconResourceFromString(icon);
	}

	public Mix getMix() {
		return mix;
	}

	public void setMix(Mix mix) {
		this.mix = mix;
	}

	/**
	 * getIconResource passes the icon code here. The code is matched by exact, case-sensitive
	 * equality against eighteen codes, and each code matches at most one branch, so the order of
	 * the checks has no effect. Example: "10n" gives weather10n, while "10N" or null keeps the
	 * weather01d default set before the chain.
	 */
	private int weatherIconResourceFromString(String weather) {
		int resource = R.drawable.weather01d;

		if ("01d".equals(weather)) resource = R.drawable.weather01d; else
			if ("01n".equals(weather)) resource = R.drawable.weather01n; else
				if ("02d".equals(weather)) resource = R.drawable.weather02d; else
					if ("02n".equals(weather)) resource = R.drawable.weather02n; else
						if ("03d".equals(weather)) resource = R.drawable.weather03d; else
							if ("03n".equals(weather)) resource = R.drawable.weather03n; else
								if ("04d".equals(weather)) resource = R.drawable.weather04d; else
									if ("04n".equals(weather)) resource = R.drawable.weather04n; else
										if ("09d".equals(weather)) resource = R.drawable.weather09d; else
											if ("09n".equals(weather)) resource = R.drawable.weather09n; else
												if ("10d".equals(weather)) resource = R.drawable.weather10d; else
													if ("11n".equals(weather)) resource = R.drawable.weather11n; else
														if ("13d".equals(weather)) resource = R.drawable.weather13d; else
															if ("13n".equals(weather)) resource = R.drawable.weather13n; else
																if ("50d".equals(weather)) resource = R.drawable.weather50d; else
																	if ("50n".equals(weather)) resource = R.drawable.weather50n; else
																		if ("10n".equals(weather)) resource = R.drawable.weather10n; else
																			if ("11d".equals(weather)) resource = R.drawable.weather11d;
		return resource;
	}
}
