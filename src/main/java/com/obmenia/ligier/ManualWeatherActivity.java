/*
 * Lets the user type the weather by hand, shows a live application recommendation and passes the
 * values on to a new mix. The temperature, humidity and wind speed fields share one TextWatcher,
 * this activity, so every edit to them reruns updateRecomendation. That method turns the three
 * numbers into a GREEN, YELLOW or RED level plus messages, using the psychrometric table for the
 * temperature check, and draws the result into the recommendation view. The button handler packs
 * the city and the three numbers into a Forecast and opens NewMixActivity with it.
 */
package com.obmenia.ligier;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obmenia.ligier.model.Forecast;

import org.apache.commons.lang3.StringUtils;

public class ManualWeatherActivity extends ObmeniaActivity implements TextWatcher {
	
	/**
	 * Indexed by temperature minus one, so its 40 rows cover temperatures 1 to 40, and
	 * updateRecomendation settles any value outside that range before indexing. Rows grow from 10
	 * to 21 entries and each begins with 100. The column index found for a humidity, halved, is
	 * what gets compared with the 7 and 9 thresholds.
	 */
	static int[][] psicrometicTable = new int[][] {
		new int[] {100,90,81,71,62,52,43,33,24,14},
		new int[] {100,90,82,73,64,55,46,37,28,20,11},
		new int[] {100,90,82,74,66,63,50,44,36,28,20,12},
		new int[] {100,91,83,75,67,60,52,44,36,28,20,12},
		new int[] {100,91,84,76,69,61,53,46,39,32,26,17,10},
		new int[] {100,92,86,77,70,63,56,48,42,36,29,22,16},
		new int[] {100,92,86,78,71,64,57,50,44,38,33,26,19,13},
		new int[] {100,92,86,78,72,66,59,52,46,40,34,28,23,17,11},
		new int[] {100,93,86,79,73,67,61,54,48,42,35,31,26,20,14},
		new int[] {100,94,87,80,74,68,62,56,50,44,39,34,28,23,17,12},
		new int[] {100,94,87,81,75,69,63,57,51,46,41,36,30,25,20,15},
		new int[] {100,94,88,82,76,70,63,59,54,48,43,38,33,29,23,18,14},
		new int[] {100,94,88,82,77,71,65,60,55,50,46,40,33,31,26,21,17},
		new int[] {100,94,88,83,78,72,67,62,57,52,47,42,37,33,28,23,19,14},
		new int[] {100,94,88,83,79,73,68,63,58,55,48,43,39,35,30,25,21,16,12},
		new int[] {100,95,88,84,80,74,69,64,59,56,50,46,41,37,32,27,23,19,15,11},
		new int[] {100,95,90,85,80,75,70,65,60,56,52,48,43,38,33,29,26,22,17,13,10},
		new int[] {100,95,90,85,80,76,70,65,61,57,53,49,44,40,36,32,28,24,20,16,13},
		new int[] {100,95,90,85,80,76,71,66,62,58,54,50,46,42,38,34,31,27,25,19,16},
		new int[] {100,95,90,85,81,76,72,68,64,60,56,52,48,44,40,36,33,29,26,22,19},
		new int[] {100,96,90,86,82,77,73,69,65,61,57,53,49,45,41,38,34,31,27,24,21},
		new int[] {100,96,90,86,83,77,73,69,66,61,58,54,50,47,43,40,36,32,29,26,23},
		new int[] {100,96,91,87,83,78,74,70,67,62,59,55,52,48,44,41,37,34,31,28,25},
		new int[] {100,96,91,87,83,78,74,70,68,63,60,56,53,50,45,43,39,36,33,30,27},
		new int[] {100,96,91,87,83,79,75,71,69,64,61,57,54,51,47,44,41,38,35,32,29},
		new int[] {100,96,92,87,83,80,76,72,70,65,62,58,56,52,48,45,42,39,36,33,31},
		new int[] {100,96,92,88,84,81,77,72,71,66,62,59,56,53,49,46,43,40,37,35,33},
		new int[] {100,96,93,88,85,81,77,73,71,66,63,60,57,54,50,47,44,41,39,37,36},
		new int[] {100,96,93,89,85,82,78,74,72,68,64,61,58,55,52,48,45,42,40,38,36},
		new int[] {100,96,93,89,85,82,78,74,72,68,65,62,59,55,52,49,46,43,41,39,37},
		new int[] {100,96,93,89,86,82,79,75,73,68,66,63,60,57,54,49,47,44,42,40,38},
		new int[] {100,96,93,89,86,83,79,76,73,69,66,63,60,58,55,50,49,45,43,41,39},
		new int[] {100,96,93,90,86,83,79,76,74,70,67,64,61,59,56,52,50,46,44,42,40},
		new int[] {100,96,93,90,87,83,80,76,74,70,67,65,62,59,57,53,50,47,45,43,41},
		new int[] {100,96,94,90,87,83,80,77,75,71,68,65,63,60,58,54,51,48,46,44,42},
		new int[] {100,96,94,90,87,83,80,77,76,71,68,66,63,61,58,54,52,49,47,45,43},
		new int[] {100,97,94,90,87,84,81,78,76,72,69,66,64,61,59,55,53,50,48,46,44},
		new int[] {100,97,94,91,87,84,81,78,76,72,70,67,64,62,59,56,54,51,49,47,45},
		new int[] {100,97,94,91,87,84,82,78,76,73,70,67,66,63,60,56,55,52,50,48,46},
		new int[] {100,97,94,91,88,84,82,79,76,73,71,68,66,63,61,58,56,53,51,49,47}
	};	

	/**
	 * Declared in rising order of severity; MAX relies on the ordinal order GREEN, YELLOW, RED.
	 */
	private static enum AlertColorCode {
		GREEN, YELLOW, RED;
		
		/**
		 * Returns the more severe code, or cc2 on a tie, so folding each check through it keeps
		 * the worst level seen so far.
		 */
		private static AlertColorCode MAX(AlertColorCode cc1, AlertColorCode cc2) {
			return (cc1.ordinal() > cc2.ordinal() ? cc1 : cc2); 
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manual_weather);
        
        EditText cityEditText            = (EditText) findViewById(R.id.cityEditText);
        EditText temperatureEditText     = (EditText) findViewById(R.id.temperatureEditText);
        EditText humidityEditText        = (EditText) findViewById(R.id.humidityEditText);
        EditText windSpeedEditText       = (EditText) findViewById(R.id.windSpeedEditText);

        // Focus links: moving up from city goes to temperature, and moving up from temperature or
        // wind speed goes to humidity.
        cityEditText.setNextFocusUpId(temperatureEditText.getId());
        
        temperatureEditText.setNextFocusUpId(humidityEditText.getId());
        // The city field gets no watcher, so editing it never changes the recommendation.
        temperatureEditText.addTextChangedListener(this);
        
        windSpeedEditText.setNextFocusUpId(humidityEditText.getId());
        windSpeedEditText.addTextChangedListener(this);
        
        humidityEditText.addTextChangedListener(this);

        // Draws the first recommendation before the user has typed anything.
        updateRecomendation();
        
        cityEditText.requestFocus();
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		try {
			updateRecomendation();
		} catch (NumberFormatException e) {
			// A temperature typed as far as its sign is no number yet; the next key updates it.
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
	
	/**
	 * Stays on this screen, with no message, unless all three numeric fields parse; the city may
	 * be left empty.
	 */
	public void buttonSelected(View view) {
		EditText cityEditText            = (EditText) findViewById(R.id.cityEditText);
        EditText temperatureEditText     = (EditText) findViewById(R.id.temperatureEditText);
        EditText humidityEditText        = (EditText) findViewById(R.id.humidityEditText);
        EditText windSpeedEditText       = (EditText) findViewById(R.id.windSpeedEditText);
		
        Forecast forecast = new Forecast();
        forecast.setCity(cityEditText.getText().toString());
        try {
            forecast.setTemperature(Integer.valueOf(temperatureEditText.getText().toString()));
            forecast.setHumidity(Integer.valueOf(humidityEditText.getText().toString()));
            forecast.setWindSpeed(Integer.valueOf(windSpeedEditText.getText().toString()));
        } catch (NumberFormatException e) {
            // A blank field, or a temperature typed as far as its sign, is no number yet: stay here.
            return;
        }
        
		Intent intent = new Intent(this, NewMixActivity.class);
		// NewMixActivity reads the forecast under the "MANUAL_FORECAST" key.
		intent.putExtra("MANUAL_FORECAST", forecast);
		
		startActivity(intent);
	}

	/**
	 * Works out the worst level across temperature, wind and humidity and a message for each
	 * field, then shows one drawable and the messages. It throws NumberFormatException when a
	 * non-blank field does not parse, and onTextChanged swallows that exception.
	 */
	private void updateRecomendation() {
        AlertColorCode ligierRecomendationAlertColorCode = AlertColorCode.GREEN;

        EditText temperatureEditText     = (EditText) findViewById(R.id.temperatureEditText);
        EditText humidityEditText        = (EditText) findViewById(R.id.humidityEditText);
        EditText windSpeedEditText       = (EditText) findViewById(R.id.windSpeedEditText);

        String temperatureLigierRecomendation = null;
        String windSpeedLigierRecomendation   = null;
        String humidityLigierRecomendation    = null;
        
        // All three fields must be filled before any number is judged; otherwise the else branch
        // reports which ones are missing.
        if(StringUtils.isNotBlank(temperatureEditText.getText()) &&
        		StringUtils.isNotBlank(humidityEditText.getText()) &&
        			StringUtils.isNotBlank(windSpeedEditText.getText())) {
        	int temperature = Integer.valueOf(temperatureEditText.getText().toString());
        	int humidity = Integer.valueOf(humidityEditText.getText().toString());
        	int windSpeed = Integer.valueOf(windSpeedEditText.getText().toString());

            // Temperatures outside 1 to 40 are settled here, which keeps the table index below in
            // range.
            if(temperature > 40) {
            	ligierRecomendationAlertColorCode = AlertColorCode.MAX(ligierRecomendationAlertColorCode, AlertColorCode.RED);
            	temperatureLigierRecomendation = "Alto riesgo de evaporación";
            } else if(temperature < 1) {
            	ligierRecomendationAlertColorCode = AlertColorCode.MAX(ligierRecomendationAlertColorCode, AlertColorCode.RED);
            } else {
            	// Find the psychrometric column matching the humidity for this temperature
            	int[] row = psicrometicTable[temperature - 1];
            	// Worked example: temperature 1 with humidity 50 uses row
            	// {100,90,81,71,62,52,43,33,24,14}. i falls from 9 past 14, 24, 33 and 43 and
            	// stops at 5 because 50 is not above 52, so the read is 2.5 and the level stays
            	// GREEN.
            	int i = row.length - 1;
            	// A humidity above a row's first entry of 100 runs i down to -1, which gives -0.5
            	// and GREEN here, but the humidity check further down then forces RED.
            	while(i >= 0 && humidity > row[i]) {
            		i--;
            	}

            	// Halving maps column indices 0 to 20 onto 0.0 to 10.0 in half steps: indices up
            	// to 13 give GREEN, 14 to 18 give YELLOW, and 19 and 20 give RED.
            	float temperatureDeltaRead = ((float)i) / 2;
            	
            	if(temperatureDeltaRead < 7) {
                	ligierRecomendationAlertColorCode = AlertColorCode.MAX(ligierRecomendationAlertColorCode, AlertColorCode.GREEN);
                } else if(temperatureDeltaRead <= 9) {
                	ligierRecomendationAlertColorCode = AlertColorCode.MAX(ligierRecomendationAlertColorCode, AlertColorCode.YELLOW);
                	temperatureLigierRecomendation = "Riesgo de evaporación";
                } else { 
                	ligierRecomendationAlertColorCode = AlertColorCode.MAX(ligierRecomendationAlertColorCode, AlertColorCode.RED);
                	temperatureLigierRecomendation = "Alto riesgo de evaporación";
                }
            }
            
            // Wind bands: up to 15 is GREEN, 16 to 20 is YELLOW, above 20 is RED.
            if(windSpeed <= 15) {
            	ligierRecomendationAlertColorCode = AlertColorCode.MAX(ligierRecomendationAlertColorCode, AlertColorCode.GREEN);
            } else if(windSpeed <= 20) {
            	ligierRecomendationAlertColorCode = AlertColorCode.MAX(ligierRecomendationAlertColorCode, AlertColorCode.YELLOW);
            	windSpeedLigierRecomendation = "Riesgo de deriva";
            } else {
            	ligierRecomendationAlertColorCode = AlertColorCode.MAX(ligierRecomendationAlertColorCode, AlertColorCode.RED);
            	windSpeedLigierRecomendation = "Alto riesgo de deriva";
            }
            
            // At 98 or more the level is set to RED outright; RED is the top code, so this gives
            // the same result as taking MAX.
            if(humidity >= 98) {
            	humidityLigierRecomendation = "Riesgo de escurrimiento";
            	ligierRecomendationAlertColorCode = AlertColorCode.RED;
            }
        } else {
        	// Any blank field makes the level YELLOW whatever the filled fields hold, and each
        	// blank field gets its own message.
        	ligierRecomendationAlertColorCode = AlertColorCode.YELLOW;
        	if(StringUtils.isBlank(temperatureEditText.getText())) {
            	temperatureLigierRecomendation = "Temperatura no registrada";
        	}
        	if(StringUtils.isBlank(humidityEditText.getText())) {
            	humidityLigierRecomendation = "Húmedad no registrada";
        	}
        	if(StringUtils.isBlank(windSpeedEditText.getText())) {
            	windSpeedLigierRecomendation = "Velocidad del viento no registrada";
        	}
        }

        
        // The switch below handles all three codes, so -1 is always replaced.
        int ligierRecomendationDrawableId = -1;
		switch(ligierRecomendationAlertColorCode) {
		case GREEN:
			ligierRecomendationDrawableId = R.drawable.recomendation_green;
			break;
		case YELLOW:
			ligierRecomendationDrawableId = R.drawable.recomendation_yellow;
			break;
		case RED:
			ligierRecomendationDrawableId = R.drawable.recomendation_red;
			break;
		default:
		}
		
		String ligierRecomendationText = "";
		// GREEN shows only the fixed text. Otherwise the non-blank messages are joined with
		// newlines in the order temperature, wind, humidity. Example: with humidity blank and the
		// other two filled, the level is YELLOW and the text is just the humidity message.
		if(ligierRecomendationAlertColorCode == AlertColorCode.GREEN) {
			ligierRecomendationText = "Óptimo para aplicar";
		} else {
			if(StringUtils.isNotBlank(temperatureLigierRecomendation)) {
				ligierRecomendationText += temperatureLigierRecomendation;
			}
			if(StringUtils.isNotBlank(windSpeedLigierRecomendation)) {
				if(ligierRecomendationText.length() > 0) {
					ligierRecomendationText += "\n";
				}
				ligierRecomendationText += windSpeedLigierRecomendation;
			}
			if(StringUtils.isNotBlank(humidityLigierRecomendation)) {
				if(ligierRecomendationText.length() > 0) {
					ligierRecomendationText += "\n";
				}
				ligierRecomendationText += humidityLigierRecomendation;
			}
		}

        ViewGroup ligierRecomendationViewGroup = (ViewGroup) findViewById(R.id.recomendation);
        // The text view must be the first child of the recommendation group; the drawable is
        // placed above its text.
        TextView ligierRecomendationTextView = (TextView) ligierRecomendationViewGroup.getChildAt(0);
        
        ligierRecomendationTextView.setText(ligierRecomendationText);
        ligierRecomendationTextView.setCompoundDrawablesWithIntrinsicBounds(0, ligierRecomendationDrawableId, 0, 0);

	}

}
