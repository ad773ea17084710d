package com.torsarex.ehealth.bean.weather;

/**
 * One city's weather from the HeWeather service: current conditions, air quality (null when the
 * city has none) and suggestions. The service sends its values as strings.
 */
public class HeWeather {
	private Now now; // 实况天气
	/**
	 * Null for cities without air data; check it before calling getCity().
	 */
	private Aqi aqi; // 空气质量
	private Suggestion suggestion; // 生活指数

	public Now getNow() {
		return now;
	}

	public Aqi getAqi() {
		return aqi;
	}

	public Suggestion getSuggestion() {
		return suggestion;
	}

	/**
	 * 实况: temperature (°C), humidity (%) and wind.
	 */
	public static class Now {
		/**
		 * Values are strings such as "25"; parse them before any arithmetic.
		 */
		private String tmp; // 温度
		private String hum; // 湿度
		private Wind wind; // 风

		public String getTmp() {
			return tmp;
		}

		public String getHum() {
			return hum;
		}

		public Wind getWind() {
			return wind;
		}
	}

	/**
	 * 风: speed in km/h.
	 */
	public static class Wind {
		/**
		 * Speed in km/h as text, e.g. "12".
		 */
		private String spd; // 风速

		public String getSpd() {
			return spd;
		}
	}

	/**
	 * 空气质量, with the city figures.
	 */
	public static class Aqi {
		private City city;

		public City getCity() {
			return city;
		}
	}

	/**
	 * 城市空气质量指数.
	 */
	public static class City {
		private String aqi; // 空气质量指数

		public String getAqi() {
			return aqi;
		}
	}

}
