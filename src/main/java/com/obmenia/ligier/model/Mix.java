/*
 * Represents a mix: its products, weather data and water quality, from which it derives a required
 * dose, an alert color and advice text. Products persist only as serialized ids. getProducts loads
 * and caches the Product rows through the ORMLite helper, and the add and remove methods update
 * that cache and the ids together. requiredDose indexes doseTable by hardness and pH bands.
 * weatherAlertColorCode and weatherComments read the same current forecast, psicrometicTable row
 * and six-hour daily window, the first yielding a color and the second text. Methods that read
 * products directly need getProducts or setProducts to have run first.
 */
package com.obmenia.ligier.model;

import android.text.format.DateFormat;

import com.obmenia.ligier.ObmeniaLigierApplication;
import com.obmenia.ligier.db.DBHelper;
import com.obmenia.ligier.db.MixDAOImpl;
import com.obmenia.ligier.db.ProductsDAO;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;

import org.apache.commons.lang3.StringUtils;

@DatabaseTable(daoClass = MixDAOImpl.class)
public class Mix extends BaseEntity {
	
	private static final long serialVersionUID = 3990989996593039579L;

	/**
	 * Rows are indexed by the WaterHardnessLevel ordinal and columns by the WaterPhLevel ordinal.
	 * requiredDose returns the cell unchanged.
	 */
	private static int[][] doseTable = {{35,50,75,100},
            {50,50,75,100},
            {75,75,75,100},
            {100,100,100,100}};

	/**
	 * Has forty rows, indexed by temperature minus one, so only temperatures 1 to 40 are looked
	 * up. Rows run from ten to twenty-one entries. The column where a humidity falls is halved
	 * into the temperature difference.
	 */
	private static int[][] psicrometicTable = {{100,90,81,71,62,52,43,33,24,14},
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
            {100,97,94,91,88,84,82,79,76,73,71,68,66,63,61,58,56,53,51,49,47}};

	public enum WaterHardnessLevel {
		LOW,
		MEDIUM,
		HIGH,
		VERY_HIGH
	}

	public enum WaterPhLevel {
		LOW,
		MEDIUM,
		HIGH,
		VERY_HIGH
	}

	/**
	 * The only persisted form of the product list. The unannotated products field is rebuilt from
	 * these ids on first access.
	 */
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	private ArrayList<Long> productIds;
	/**
	 * Cache of loaded Product objects. It stays null until getProducts or setProducts fills it.
	 */
	private List<Product> products;
	/**
	 * Stored serialized with the mix. The weather checks scan it for rain within six hours of the
	 * mix date.
	 */
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	@JoinColumn(table = "dailyForecasts")
	@OneToOne(cascade = {CascadeType.ALL}, mappedBy = "mix")
    private ArrayList<Forecast> dailyForecast = new ArrayList<>();

	/**
	 * Its first entry serves as the current reading when no manual forecast is set.
	 */
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	@JoinColumn(table = "hourlyForecasts")
	@OneToOne(cascade = {CascadeType.ALL}, mappedBy = "mix")
    private ArrayList<Forecast> hourlyForecast = new ArrayList<>();
	
	/**
	 * Tells getProductsSorted whether products is already in mix order. It is not persisted, and
	 * each add clears it.
	 */
	private boolean isSorted;

	/**
	 * When set, this takes precedence over hourlyForecast as the current reading in every weather
	 * check.
	 */
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	@JoinColumn(table = "manualWeather")
	@OneToOne(cascade = {CascadeType.ALL}, mappedBy = "mix")
	private Forecast manualForecast;

	@Column
    private Date date;
	@Column
	private String name;
	@Column
	private BigDecimal waterPh;
	@Column
	private Integer waterHardness;

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<Forecast> getDailyForecast() {
		return dailyForecast;
	}

	public void setDailyForecast(ArrayList<Forecast> dailyForecast) {
		this.dailyForecast = dailyForecast;
	}
	public List<Forecast> getHourlyForecast() {
		return hourlyForecast;
	}

	public void setHourlyForecast(ArrayList<Forecast> hourlyForecast) {
		this.hourlyForecast = hourlyForecast;
	}

	public Forecast getManualForecast()
	{
		return manualForecast;
	}

	public void setManualForecast(Forecast manualForecast) {
		this.manualForecast = manualForecast;
	}
	
	/**
	 * Loads only once. When the cache is null, it creates a list, obtains the DBHelper from
	 * OpenHelperManager with the application context, queries each stored id in order and appends
	 * each result. An SQLException is printed and then rethrown as a RuntimeException.
	 */
	public List<Product> getProducts(){
		if(this.products == null){
			this.products = new ArrayList<Product>();
			try {
				DBHelper dbHelper = OpenHelperManager.getHelper(ObmeniaLigierApplication.getContext(), DBHelper.class);
				ProductsDAO productDao = dbHelper.getDao(Product.class);
				for(Long id : this.productIds){
					Product p = productDao.queryForId(id);
					this.products.add(p);
				}
			} catch (SQLException e) {
				e.printStackTrace();
				throw new RuntimeException(e);
			}
		}
		return this.products;
	}
	
	/**
	 * Replaces the cache but leaves productIds and isSorted untouched, so the caller must keep the
	 * ids and the sort state consistent.
	 */
	public void setProducts(List<Product> p){
		this.products = p;
	}
	
	/**
	 * Filters by Category.equals, that is, by id. A null category yields an empty list without
	 * loading any products.
	 */
	public List<Product> getProducts(Category category){
		List<Product> categoryProducts = new ArrayList<Product>();
		
		if(category != null){
			for(Product product : this.getProducts()){
				if (category.equals(product.getCategory())){
					categoryProducts.add(product);
				}
			}
		}
		
		return categoryProducts;
	}
	
	/**
	 * Removes matching products from the cached list through its iterator and collects their ids.
	 * It then drops every occurrence of those ids from productIds. The cache must be loaded and
	 * category must be non-null.
	 */
	public void removeProductsFromCategory(Category category){
		Collection<Long> idsToRemove = new ArrayList<Long>();
		Iterator<Product> i = this.products.listIterator();
		while(i.hasNext()){
			Product product = i.next();
			if(category.equals(product.getCategory())){
				i.remove();
				idsToRemove.add(product.getId());
			}
		}
		this.productIds.removeAll(idsToRemove);
	}
	
	/**
	 * Appends to both the cache and the id list, then clears isSorted. Duplicates are not checked,
	 * and the cache must already be loaded.
	 */
	public void addProduct(Product product){
		this.products.add(product);
		this.productIds.add(product.getId());
		this.isSorted = false;
	}
	
	/**
	 * Mirrors addProduct for a whole collection, keeping the collection's iteration order in both
	 * lists.
	 */
	public void addProducts(Collection<Product> products){
		this.products.addAll(products);
		for(Product p : products){
			this.productIds.add(p.getId());
		}
		this.isSorted = false;
	}

	/**
	 * Sorts the cached list in place, ascending by mixOrderWeight as an int, and records that it
	 * did. Collections.sort is stable, so equal weights keep their insertion order. Returns the
	 * cache itself, and every weight must be non-null.
	 */
	public List<Product> getProductsSorted(){
		if(!this.isSorted){
			Collections.sort(this.products, new Comparator<Product>(){
				@Override
				public int compare(Product lhs, Product rhs){
					return Integer.compare(lhs.getMixOrderWeight().intValue(), rhs.getMixOrderWeight().intValue());
				}
			});
		this.isSorted = true;
		}
		return this.products;
	}

	/**
	 * Returns true when any cached product's category name is exactly "Coadyuvantes", stopping at
	 * the first match. It reads products directly, so the cache must be loaded and every product
	 * needs a named category.
	 */
	public boolean hasAdjuvants(){
        boolean hasAdjuvants = false;

        for (Product product : this.products){
            if (product.getCategory().getName().equals("Coadyuvantes")){
                hasAdjuvants = true;
                break;
            }
        }

        return hasAdjuvants;
    }
	
	/**
	 * Once any product's checkPh returns true the flag stays true, so the result is true exactly
	 * when at least one product passes. An empty list gives false. Example: results false, true,
	 * false give true.
	 */
	public boolean checkPHAndWater(){
	      boolean checkPHAndWater = false;

	        for (Product product : this.getProducts()){
	            if (product.checkPh() || checkPHAndWater){
	            	checkPHAndWater = true;
	            }else{
	            	checkPHAndWater = false;
	            }
	        }
	        
	        return checkPHAndWater;
	}
	
    /**
     * Returns true with a manual forecast or at least one hourly entry. The daily list is not
     * consulted.
     */
    public boolean hasWeatherInfo() {
        return (hourlyForecast != null && hourlyForecast.size() > 0) || manualForecast != null;
    }

    public BigDecimal getWaterPh() {
        return waterPh;
    }
    
    public Integer getWaterHardness(){
    	return waterHardness;
    }

    /**
     * Sets both values together, since canReportWaterQuality and requiredDose need both to be
     * non-null.
     */
    public void setWaterQuality(Integer hardness, BigDecimal ph) {
        waterHardness = hardness;
        waterPh = ph;
    }

    public boolean weatherInfoIsManual() {
        return manualForecast != null;
    }

    public boolean canReportWaterQuality() {
        return waterPh != null && waterHardness != null;
    }
    
    /**
     * Same scan as hasAdjuvants, matching the exact category name "Herbicidas". The cache must be
     * loaded.
     */
    public boolean hasHerbicides(){
        boolean hasHerbicides = false;

        for (Product product : this.products){
            if (product.getCategory().getName().equals("Herbicidas")){
                hasHerbicides = true;
                break;
            }
        }

        return hasHerbicides;
    }

    /**
     * Bands: below 351 is LOW, 351 to 650 MEDIUM, 651 to 850 HIGH, and 851 or more VERY_HIGH.
     * Unboxes waterHardness, so it must be non-null; requiredDose checks this first.
     */
    private WaterHardnessLevel waterHardnessLevel() {
        return waterHardness < 351 ? WaterHardnessLevel.LOW :
            waterHardness < 651 ? WaterHardnessLevel.MEDIUM :
            waterHardness < 851 ? WaterHardnessLevel.HIGH :
            WaterHardnessLevel.VERY_HIGH;
    }

    /**
     * Bands: below 8 is LOW, below 9.1 MEDIUM, below 11 HIGH, otherwise VERY_HIGH. compareTo
     * ignores scale, so 8 and 8.00 both land in MEDIUM.
     */
    private WaterPhLevel pHLevel() {
        return waterPh.compareTo(new BigDecimal(8)) < 0 ? WaterPhLevel.LOW :
            waterPh.compareTo(new BigDecimal(9.1)) < 0 ? WaterPhLevel.MEDIUM :
            waterPh.compareTo(new BigDecimal(11)) < 0 ? WaterPhLevel.HIGH :
            WaterPhLevel.VERY_HIGH;
    }

    /**
     * Example: hardness 500 is MEDIUM, row 1, and pH 7.5 is LOW, column 0, so the dose is
     * doseTable[1][0] = 50.
     */
    public Integer requiredDose() { /* Returns null if water quality hasn't been reported */
        if (!canReportWaterQuality()) return null;

        return doseTable[waterHardnessLevel().ordinal()][pHLevel().ordinal()];
    }
	
	public enum AlertColorCode {
		GREEN,
		YELLOW,
		RED;
		
		/**
		 * Returns the argument with the higher ordinal, or c2 on a tie. With GREEN < YELLOW < RED,
		 * a code folded through MAX can only rise.
		 */
		private static AlertColorCode MAX(AlertColorCode c1, AlertColorCode c2) {
            return c1.ordinal() <= c2.ordinal() ? c2 : c1;
        }
	};

	/**
	 * Missing weather rates YELLOW. Otherwise the rating starts at GREEN and rises through MAX for
	 * temperature against humidity, then wind, then rain. The current reading needs non-null
	 * temperature, humidity and wind speed. Example: 25 degrees and humidity 60 stop at column 10,
	 * giving diff 5 and GREEN, and wind 18 then raises the result to YELLOW.
	 */
	public AlertColorCode weatherAlertColorCode() {
        if (!hasWeatherInfo()) return AlertColorCode.YELLOW;

		// hourlyForecast.get(0) runs only without a manual forecast, and then hasWeatherInfo
		// guarantees the hourly list is non-empty.
		Forecast current = weatherInfoIsManual() ? manualForecast : hourlyForecast.get(0);
		AlertColorCode colorCode = AlertColorCode.GREEN;
		
		// Temperatura y Humedad
		if (current.getTemperature() > 40) {
			colorCode = AlertColorCode.MAX(colorCode, AlertColorCode.RED);
		} else if (current.getTemperature() < 1) {
			colorCode = AlertColorCode.MAX(colorCode, AlertColorCode.RED);
		} else {
			// Calcular diferencia de temperatura usando tabla
			int tempDiff = 0;
			// Finds the first column where humidity is at or below that value and above the next
			// one. If none match, tempDiff ends at 19, or at the last column of a shorter row.
			// Example: at 20 degrees, humidity 50 lies between 52 and 48 at column 11, so diff is
			// 5.5 and the color stays GREEN.
			int[] values = psicrometicTable[current.getTemperature() - 1];
			for (; tempDiff < 19 && tempDiff < values.length - 1; ++tempDiff) {
				if (current.getHumidity() <= values[tempDiff] && 
                    current.getHumidity() > values[tempDiff+1])
				    break;
			}
			
			// Each column counts as half a degree, so diff is at most 9.5. Up to tempDiff 13 (diff
			// below 7) stays GREEN, 14 to 18 (7 to 9) is YELLOW, and only 19 reaches RED.
			float diff = ((float) tempDiff)/2;
			if (diff < 7) {
                colorCode = AlertColorCode.MAX(colorCode, AlertColorCode.GREEN);
            } else if (diff <= 9) {
                colorCode = AlertColorCode.MAX(colorCode, AlertColorCode.YELLOW);
            } else {
                colorCode = AlertColorCode.MAX(colorCode, AlertColorCode.RED);
            }
		}
		
		// Velocidad del viento
		if (current.getWindSpeed() <= 15) {
			// Wind up to 15 adds nothing, above 15 up to 20 raises the rating to YELLOW, and above
			// 20 raises it to RED.
			colorCode = AlertColorCode.MAX(colorCode, AlertColorCode.GREEN);
		} else if (current.getWindSpeed() <= 20) {
			colorCode = AlertColorCode.MAX(colorCode, AlertColorCode.YELLOW);
		} else {
			colorCode = AlertColorCode.MAX(colorCode, AlertColorCode.RED);
		}

        // Lluvia --> buscar los "rain" en el pronóstico diario
        if (dailyForecast != null) {
            // Stops at the first entry more than 6 hours after the mix's date. Any earlier entry
            // whose weather contains "rain", in any case, raises the color to RED. Weather must be
            // non-null for every entry reached.
            for (Forecast forecast : dailyForecast) {
                // Differences are in milliseconds, and 6 * 60 * 60 * 1000 = 21,600,000 is six
                // hours. Entries dated before the mix give negative differences and are still
                // checked.
                if (forecast.getDate().getTime() - date.getTime() > 6 * 60 * 60 * 1000)
                    break;

                if (forecast.getWeather().toLowerCase().contains("rain")) {
                    colorCode = AlertColorCode.MAX(colorCode, AlertColorCode.RED);
                }
            }
        }

        // Applied last by direct assignment. RED is already the highest code, so this matches the
        // effect of MAX.
        if (current.getHumidity() >= 98) {
            colorCode = AlertColorCode.RED;
        }
		
		return colorCode;
	}

	/**
	 * Uses the same inputs as weatherAlertColorCode but returns text. Without weather info it
	 * returns null. Otherwise it joins one Spanish line per raised risk with newlines, in the
	 * order temperature, wind, rain, humidity, and returns "Óptimo para aplicar" when no risk is
	 * raised. Below 1 degree no temperature text is produced.
	 */
	public String weatherComments() {
        if (!hasWeatherInfo()) return null;

		Forecast current = weatherInfoIsManual() ? manualForecast : hourlyForecast.get(0);
		String temperatureRec = null;
		String windSpeedRec = null;
		String weatherRec = null;
		String humidityRec = null;

		// Temperatura y Humedad
		if (current.getTemperature() > 40) {
			temperatureRec = "Alto riesgo de evaporaci\u00f3n";
		} else if (current.getTemperature() >= 1) {
			// Calcular diferencia de temperatura usando tabla
			int tempDiff = 0;
			// Same humidity search as weatherAlertColorCode. Rows exist only for temperatures 1 to
			// 40, and the surrounding checks guarantee that range.
			int[] values = psicrometicTable[current.getTemperature() - 1];
			for (; tempDiff < 19 && tempDiff < values.length - 1; ++tempDiff) {
				if (current.getHumidity() <= values[tempDiff] && 
                    current.getHumidity() > values[tempDiff+1])
				    break;
			}
			
			float diff = ((float) tempDiff)/2;
			// Above 9 (tempDiff 19) gives the high-risk text, above 7 up to 9 (tempDiff 15 to 18)
			// gives the lower one, and 7 or less adds nothing.
			if (diff > 9) {
                temperatureRec = "Alto riesgo de evaporaci\u00f3n";
            } else if (diff > 7) {
                temperatureRec = "Riesgo de evaporaci\u00f3n";
            }
		}
		
		// Velocidad del viento
		if (current.getWindSpeed() > 20) {
			// Above 20 gives the high drift text, above 15 up to 20 the lower one, and 15 or less
			// adds nothing.
			windSpeedRec = "Alto riesgo de deriva";
		} else if (current.getWindSpeed() > 15) {
			windSpeedRec = "Riesgo de deriva";
		}
		
		// Lluvia --> buscar los "rain" en el pronóstico diario
		if (dailyForecast != null) {
			for (Forecast forecast : dailyForecast) {
				if (forecast.getDate().getTime() - date.getTime() > 6 * 60 * 60 * 1000)
					break;

				// Every rainy entry in the window sets the same text, so several rainy entries
				// still yield one line.
				if (forecast.getWeather().toLowerCase().contains("rain")) {
					weatherRec = "Riesgo de precipitaci\u00f3n";
				}
			}
		}

        if (current.getHumidity() >= 98)
            humidityRec = "Riesgo de escurrimiento";
		
		// Starts empty. The isNotBlank guards skip texts left null, and a newline goes in only
		// after text already present.
		String totalRecommendation = "";
		
		if(StringUtils.isNotBlank(temperatureRec)){
			totalRecommendation += temperatureRec;
		}
		if(StringUtils.isNotBlank(windSpeedRec)){
			if(totalRecommendation.length() > 0) totalRecommendation += "\n";
			totalRecommendation += windSpeedRec;
		}
		
		if(StringUtils.isNotBlank(weatherRec)){
			if(totalRecommendation.length() > 0) totalRecommendation += "\n";
			totalRecommendation += weatherRec;
		}

        if (StringUtils.isNotBlank(humidityRec)) {
            if (totalRecommendation.length() > 0) totalRecommendation += "\n";
            totalRecommendation += humidityRec;
        }
		
		// Reached only when all four checks left their text null.
		if(StringUtils.isBlank(totalRecommendation)){
			totalRecommendation += "\u00d3ptimo para aplicar";
		}
		
		return totalRecommendation;
	}

    /**
     * Starts with no product ids, the current time as the date, and a name built from that date
     * with Android's DateFormat pattern. products stays null until getProducts or setProducts
     * fills it.
     */
    public Mix() {
        productIds = new ArrayList<Long>();
        date = new Date();
        name =  "Ligier App " + DateFormat.format("MMM d, y - hh:mma", date);
        isSorted = false;
    }
}
