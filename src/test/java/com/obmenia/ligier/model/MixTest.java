/*
 * Checks Mix's pure logic: the adjuvant dose from water hardness and pH, the weather rating from a
 * forecast, and the flags and mixing order that follow from the chosen products. Equality of
 * stored products and categories is checked as well. Forecasts are built in memory, and products
 * are read through the test base.
 */
package com.obmenia.ligier.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obmenia.ligier.AppTest;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

public class MixTest extends AppTest {

    private static Forecast forecast(int temperature, int humidity, int windSpeed) {
        Forecast forecast = new Forecast();
        forecast.setDate(new Date());
        forecast.setTemperature(temperature);
        forecast.setHumidity(humidity);
        forecast.setWindSpeed(windSpeed);
        forecast.setWeather("Clear");
        return forecast;
    }

    private static String rate(Mix mix) {
        // Puts the colour code and the comment text in one string, so one assertion covers both.
        return mix.weatherAlertColorCode() + " " + mix.weatherComments();
    }

    private static String rateManual(int temperature, int humidity, int windSpeed) {
        Mix mix = new Mix();
        mix.setManualForecast(forecast(temperature, humidity, windSpeed));
        return rate(mix);
    }

    @Test
    public void theDoseFollowsTheWaterHardnessAndPh() {
        Mix mix = new Mix();
        // With no water quality set, there is no dose.
        assertNull(mix.requiredDose());

        // Each case is hardness, pH and expected dose. The cases agree with taking the higher of
        // two bands: hardness up to 350, 650 or 850 gives 35, 50 or 75, and more gives 100; pH
        // below 8, up to 9.0, below 11, and 11 or more gives 35, 50, 75 or 100. For example, 500
        // with pH 10 gives 75.
        Object[][] cases = {
                {350, "7.9", 35}, {351, "8", 50}, {650, "9.0", 50}, {651, "9.1", 75}, {700, "9.5", 75},
                {850, "10.9", 75}, {851, "7", 100}, {300, "11", 100}, {500, "10", 75}};
        for (Object[] c : cases) {
            mix.setWaterQuality((Integer) c[0], new BigDecimal((String) c[1]));
            assertEquals(c[0] + " " + c[1], c[2], mix.requiredDose());
        }
    }

    @Test
    public void theWeatherIsRatedByTemperatureWindDifferenceAndHumidity() {
        // A mix with no forecast at all rates YELLOW and has no comments.
        assertEquals("YELLOW null", rate(new Mix()));
        assertEquals("GREEN Óptimo para aplicar", rateManual(20, 50, 10));
        assertEquals("RED Alto riesgo de evaporación", rateManual(41, 50, 10));
        // At 20 degrees and 50 %, wind 10 is optimal, 18 brings drift risk and 21 high drift risk.
        assertEquals("YELLOW Riesgo de deriva", rateManual(20, 50, 18));
        assertEquals("RED Alto riesgo de deriva", rateManual(20, 50, 21));
        // At 20 ºC, 33 % is a difference of 8 degrees and 20 % one of 9.5.
        assertEquals("YELLOW Riesgo de evaporación", rateManual(20, 33, 10));
        // Two findings are joined by a newline, and the colour is that of the worse one.
        assertEquals("RED Alto riesgo de evaporación\nRiesgo de deriva", rateManual(20, 20, 16));
        // A humidity of 98 % alone gives the red runoff risk.
        assertEquals("RED Riesgo de escurrimiento", rateManual(20, 98, 10));

        // Below 1 ºC the table adds no line of its own.
        assertEquals("RED Óptimo para aplicar", rateManual(0, 50, 10));
        // The 10 ºC row ends at 12 %: a humidity at or below it ends on its last column, 7.5 degrees.
        assertEquals("YELLOW Riesgo de evaporación", rateManual(10, 10, 5));

        // Rain in the daily forecast counts when it comes within six hours of the mix.
        Mix rainy = new Mix();
        rainy.setManualForecast(forecast(20, 50, 10));
        Forecast rain = forecast(20, 50, 10);
        rain.setWeather("Rain");
        // The rain's time is counted from the mix's own date, so 30 hours later is outside the
        // six-hour window.
        rain.setDate(new Date(rainy.getDate().getTime() + 30 * 3600000L));
        rainy.setDailyForecast(new ArrayList<>(List.of(rain)));
        assertEquals("GREEN Óptimo para aplicar", rate(rainy));
        rain.setDate(new Date(rainy.getDate().getTime() + 3 * 3600000L));
        assertEquals("RED Riesgo de precipitación", rate(rainy));

        // The manual forecast is preferred to the hourly one.
        Mix both = new Mix();
        ArrayList<Forecast> hourly = new ArrayList<>();
        hourly.add(forecast(20, 50, 25));
        both.setHourlyForecast(hourly);
        assertEquals("RED Alto riesgo de deriva", rate(both));
        both.setManualForecast(forecast(20, 50, 10));
        assertEquals("GREEN Óptimo para aplicar", rate(both));
    }

    @Test
    public void pHChecksAdjuvantsAndMixingOrderComeFromTheProducts() throws Exception {
        // A mix with no products needs no pH check.
        assertFalse(mixOf().checkPHAndWater());
        assertFalse(mixOf("Glifosato 48% SL", "LIGIER FULL").checkPHAndWater());
        // Either pH adjuvant sets the check, wherever it stands in the argument list.
        assertTrue(mixOf("LIGIER PH BIO", "Glifosato 48% SL").checkPHAndWater());
        assertTrue(mixOf("Glifosato 48% SL", "LIGIER CONTROL PH").checkPHAndWater());

        assertFalse(mixOf("Glifosato 48% SL", "Atrazina 50% SC").hasAdjuvants());
        assertTrue(mixOf("Glifosato 48% SL", "LIGIER FULL").hasAdjuvants());

        // Mixed by ascending weight: LIGIER PH BIO's -2 first, LIGIER GRASS BIO's Integer.MAX_VALUE last.
        List<String> order = new ArrayList<>();
        for (Product product : mixOf("Glifosato 48% SL", "LIGIER GRASS BIO", "LIGIER PH BIO").getProductsSorted()) {
            order.add(product.getName());
        }
        assertEquals(Arrays.asList("LIGIER PH BIO", "Glifosato 48% SL", "LIGIER GRASS BIO"), order);
    }

    @Test
    public void productsAndCategoriesAreTheSameByIdAlone() throws Exception {
        Product saved = product("LIGIER FULL");
        // A product built with the same name and category but never stored is not equal to the
        // stored one, so equality does not rest on the fields.
        assertFalse(Product.builder().name("LIGIER FULL").category(saved.getCategory()).build().equals(saved));
        // A new category with the stored one's name, maximum and order is still not equal to it.
        assertFalse(new Category("Coadyuvantes", 2, 4).equals(saved.getCategory()));

        // The same stored product read twice, one copy renamed, is one entry of a set.
        Product renamed = product("LIGIER FULL");
        renamed.setName("Ligier Full");
        // The set keeps one entry, so hashCode must also ignore the name and agree with equals on
        // the id.
        assertEquals(1, new HashSet<>(List.of(saved, renamed)).size());
    }
}
