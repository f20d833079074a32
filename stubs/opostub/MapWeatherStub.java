// Plain stand-in (not a rebuild) for Baidu's map web APIs and the HeWeather API.
package opostub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

import opostub.OpoServer.Handler;
import opostub.OpoServer.Req;

import static opostub.OpoStore.o;

/**
 * Plain stand-ins, not rebuilds, of three outside web APIs the app calls (see {@link OpoServer}):
 * Baidu's reverse geocoder (/geocoder/v2/), coordinate conversion (/geoconv/v1/) and place search
 * (/place/v2/search) at api.map.baidu.com, and HeWeather's /v5/weather. Their answers are well-formed and
 * computed from the request only: the place is the nearest of a small table of cities (with one sight each),
 * the conversion is the public WGS-84 -> GCJ-02 -> BD-09 formula, and the weather is picked from a few
 * conditions by the city name and the date. No key is checked.
 */
final class MapWeatherStub {

	/** province, city, district, street, sight, lat, lng */
	private static final Object[][] PLACES = {
			{"北京市", "北京市", "东城区", "景山前街", "故宫博物院", 39.9163, 116.3972},
			{"上海市", "上海市", "黄浦区", "中山东一路", "外滩", 31.2400, 121.4900},
			{"广东省", "广州市", "天河区", "珠江西路", "广州塔", 23.1065, 113.3245},
			{"广东省", "深圳市", "南山区", "深南大道", "世界之窗", 22.5350, 113.9730},
			{"浙江省", "杭州市", "西湖区", "北山街", "西湖", 30.2590, 120.1500},
			{"四川省", "成都市", "青羊区", "琴台路", "宽窄巷子", 30.6700, 104.0550},
			{"陕西省", "西安市", "临潼区", "秦陵北路", "秦始皇兵马俑博物馆", 34.3841, 109.2785},
			{"湖北省", "武汉市", "武昌区", "蛇山西山坡特1号", "黄鹤楼", 30.5440, 114.3020},
			{"江苏省", "南京市", "玄武区", "石象路", "中山陵", 32.0630, 118.8480},
			{"重庆市", "重庆市", "渝中区", "解放碑步行街", "洪崖洞", 29.5630, 106.5780},
	};

	private static final String[][] WEATHER = {{"100", "晴"}, {"101", "多云"}, {"104", "阴"}, {"305", "小雨"}};

	private MapWeatherStub() {
	}

	static void register() {
		// BaiduLocationRH: location=lat,lng&pois=n
		OpoServer.on("GET", "/geocoder/v2", new Handler() {
			@Override
			public Object handle(Req r) throws Exception {
				// The real reverse geocoder resolves any coordinate to its own address and nearby
				// places, and needs an access key; this stub checks no key and answers with the
				// nearest of the ten table rows, so a point far from all of them still gets one of
				// those cities.
				double[] ll = pair(r.q("location"));
				if (ll == null) {
					return o("status", 2, "message", "参数错误：location");
				}
				Object[] p = nearest(ll[0], ll[1]);
				JSONArray pois = new JSONArray();
				if (r.qi("pois", 0) > 0) {
					pois.put(o("name", p[4], "addr", p[2] + "" + p[3], "poiType", "旅游景点"));
				}
				return o("status", 0, "result", o("location", o("lat", ll[0], "lng", ll[1]), "formatted_address",
						"" + p[1] + p[2] + p[3], "addressComponent", o("province", p[0], "city", p[1], "district",
								p[2], "street", p[3]), "pois", pois));
			}
		});

		// BaiduCoorConvertRH: coords=lng,lat;lng,lat from=1 (GPS) to=5 (Baidu)
		OpoServer.on("GET", "/geoconv/v1", new Handler() {
			@Override
			public Object handle(Req r) throws Exception {
				JSONArray out = new JSONArray();
				// Baidu's converter honours its from and to parameters; this stub ignores both and
				// always converts WGS-84 to BD-09.
				for (String c : r.q("coords").split(";")) {
					double[] xy = pair(c);
					if (xy == null) {
						return o("status", 21, "message", "参数错误：coords");
					}
					double[] bd = wgsToBd(xy[0], xy[1]);
					out.put(o("x", bd[0], "y", bd[1]));
				}
				return o("status", 0, "result", out);
			}
		});

		// AddressSelectorRadiusRh: query, location=lat,lng, radius (m)
		OpoServer.on("GET", "/place/v2/search", new Handler() {
			@Override
			public Object handle(Req r) throws Exception {
				double[] ll = pair(r.q("location"));
				if (ll == null) {
					return o("status", 2, "message", "参数错误：location");
				}
				int radius = r.qi("radius", 1000);
				String query = r.q("query");
				JSONArray results = new JSONArray();
				for (Object[] p : PLACES) {
					double d = meters(ll[0], ll[1], (Double) p[5], (Double) p[6]);
					if (d <= radius && (query.length() == 0 || ((String) p[4]).contains(query)
							|| ((String) p[2]).contains(query))) {
						results.put(o("name", p[4], "address", "" + p[1] + p[2] + p[3], "location",
								o("lat", p[5], "lng", p[6])));
					}
				}
				return o("status", 0, "message", "ok", "results", results);
			}
		});

		// HeFengWeatherRH: city
		OpoServer.on("GET", "/v5/weather", new Handler() {
			@Override
			public Object handle(Req r) throws Exception {
				String city = r.q("city");
				if (city.length() == 0) {
					return o("HeWeather5", new JSONArray().put(o("status", "unknown city")));
				}
				String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
				// HeWeather reports measured conditions; here the condition is one of four, picked
				// by hashing the city name with the date, so a city keeps the same weather all
				// day, and the temperature is always 20.
				String[] w = WEATHER[Math.abs((city + day).hashCode()) % WEATHER.length];
				return o("HeWeather5", new JSONArray().put(o("status", "ok", "basic", o("city", city), "now",
						o("cond", o("code", w[0], "txt", w[1]), "tmp", "20"))));
			}
		});
	}

	private static double[] pair(String s) {
		String[] p = s.split(",");
		if (p.length != 2) {
			return null;
		}
		try {
			return new double[]{Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())};
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static Object[] nearest(double lat, double lng) {
		Object[] best = PLACES[0];
		double bestD = Double.MAX_VALUE;
		for (Object[] p : PLACES) {
			double d = meters(lat, lng, (Double) p[5], (Double) p[6]);
			if (d < bestD) {
				bestD = d;
				best = p;
			}
		}
		return best;
	}

	private static double meters(double lat1, double lng1, double lat2, double lng2) {
		double r = 6371000;
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * r * Math.asin(Math.sqrt(a));
	}

	/** WGS-84 (lng, lat) -> GCJ-02 -> BD-09 (lng, lat), the published formulas. */
	private static double[] wgsToBd(double lng, double lat) {
		double a = 6378245.0;
		double ee = 0.00669342162296594323;
		double dLat = tLat(lng - 105.0, lat - 35.0);
		double dLng = tLng(lng - 105.0, lat - 35.0);
		double radLat = lat / 180.0 * Math.PI;
		double magic = Math.sin(radLat);
		magic = 1 - ee * magic * magic;
		double sqrtMagic = Math.sqrt(magic);
		dLat = (dLat * 180.0) / ((a * (1 - ee)) / (magic * sqrtMagic) * Math.PI);
		dLng = (dLng * 180.0) / (a / sqrtMagic * Math.cos(radLat) * Math.PI);
		double gLat = lat + dLat;
		double gLng = lng + dLng;
		double xPi = Math.PI * 3000.0 / 180.0;
		double z = Math.sqrt(gLng * gLng + gLat * gLat) + 0.00002 * Math.sin(gLat * xPi);
		double theta = Math.atan2(gLat, gLng) + 0.000003 * Math.cos(gLng * xPi);
		return new double[]{z * Math.cos(theta) + 0.0065, z * Math.sin(theta) + 0.006};
	}

	private static double tLat(double x, double y) {
		double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
		ret += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
		return ret;
	}

	private static double tLng(double x, double y) {
		double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
		ret += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
		return ret;
	}
}
