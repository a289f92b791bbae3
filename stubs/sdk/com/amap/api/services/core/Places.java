package com.amap.api.services.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for AMap's place data (AMap search servers): a small table of cities and a few places
 * in each, used by the geocoder, the POI search and the location stand-in. Coordinates are
 * approximate (GCJ-02, as AMap uses).
 */
public class Places {
	/** Radius (m) around a city centre that still counts as that city. */
	public static final double CITY_RANGE = 50000;

	public static class City {
		public String name, province, district, cityCode, adCode;
		public LatLonPoint point;
		public List<PoiItem> places = new ArrayList<PoiItem>();
	}

	public static final List<City> CITIES = new ArrayList<City>();

	// "city,province,district,cityCode,adCode,lat,lng;place,street,lat,lng;..."
	private static final String[] DATA = {
			"北京市,北京市,东城区,010,110101,39.9087,116.3975;天安门广场,东长安街,39.9032,116.3976;故宫博物院,景山前街4号,39.9163,116.3972;王府井步行街,王府井大街,39.9113,116.4109;国家大剧院,西长安街2号,39.9036,116.3890",
			"上海市,上海市,黄浦区,021,310101,31.2304,121.4737;人民广场,人民大道,31.2317,121.4752;上海博物馆,人民大道201号,31.2284,121.4754;南京路步行街,南京东路,31.2356,121.4800;外滩,中山东一路,31.2400,121.4905;豫园,安仁街218号,31.2272,121.4921",
			"广州市,广东省,越秀区,020,440104,23.1291,113.2644;北京路步行街,北京路,23.1250,113.2700;越秀公园,解放北路988号,23.1403,113.2660;中山纪念堂,东风中路259号,23.1330,113.2644;人民公园,公园前,23.1286,113.2648",
			"深圳市,广东省,福田区,0755,440304,22.5431,114.0579;深圳市民中心,福中三路,22.5430,114.0595;莲花山公园,红荔路6030号,22.5540,114.0560;深圳会展中心,福华三路,22.5330,114.0590;深圳图书馆,福中一路2001号,22.5470,114.0555",
			"天津市,天津市,和平区,022,120101,39.1200,117.2000;和平路步行街,和平路,39.1270,117.1990;五大道,马场道,39.1120,117.2000;劝业场,和平路290号,39.1295,117.1980;滨江道步行街,滨江道,39.1222,117.2020",
			"重庆市,重庆市,渝中区,023,500103,29.5575,106.5770;解放碑步行街,民族路,29.5575,106.5770;洪崖洞,嘉陵江滨江路88号,29.5630,106.5790;朝天门广场,朝东路,29.5660,106.5880;湖广会馆,东水门正街4号,29.5580,106.5880",
			"成都市,四川省,青羊区,028,510105,30.6574,104.0658;天府广场,人民南路一段,30.6574,104.0658;春熙路,春熙路,30.6560,104.0800;大慈寺,大慈寺路23号,30.6570,104.0840;人民公园,少城路12号,30.6590,104.0560",
			"杭州市,浙江省,上城区,0571,330102,30.2580,120.1650;湖滨步行街,湖滨路,30.2570,120.1640;西湖断桥,北山街,30.2590,120.1510;河坊街,河坊街,30.2430,120.1680;武林广场,武林广场,30.2720,120.1630",
			"南京市,江苏省,秦淮区,025,320104,32.0415,118.7845;新街口,中山路,32.0415,118.7845;总统府,长江路292号,32.0450,118.7970;夫子庙,贡院街,32.0220,118.7890;南京图书馆,中山东路189号,32.0440,118.7960;朝天宫,王府大街,32.0340,118.7730",
			"武汉市,湖北省,江汉区,027,420103,30.5800,114.2900;江汉路步行街,江汉路,30.5780,114.2900;汉口江滩,沿江大道,30.5850,114.2990;吉庆街,大智路,30.5850,114.2930",
			"西安市,陕西省,碑林区,029,610103,34.2610,108.9470;钟楼,东西南北大街交汇处,34.2610,108.9470;鼓楼,北院门,34.2620,108.9420;回民街,北院门,34.2640,108.9410;碑林博物馆,三学街15号,34.2540,108.9550",
			"苏州市,江苏省,姑苏区,0512,320508,31.3110,120.6230;观前街,观前街,31.3100,120.6250;拙政园,东北街178号,31.3230,120.6290;苏州博物馆,东北街204号,31.3230,120.6270;平江路,平江路,31.3130,120.6330",
			"郑州市,河南省,二七区,0371,410103,34.7530,113.6640;二七纪念塔,二七广场,34.7532,113.6640;德化街,德化街,34.7550,113.6660;人民公园,二七路,34.7600,113.6590;郑州火车站,二马路,34.7460,113.6580",
			"长沙市,湖南省,芙蓉区,0731,430102,28.1960,112.9760;五一广场,五一大道,28.1960,112.9760;黄兴路步行街,黄兴南路,28.1910,112.9770;坡子街,坡子街,28.1900,112.9720;橘子洲,橘子洲头,28.1900,112.9600",
			"沈阳市,辽宁省,沈河区,024,210103,41.7960,123.4560;沈阳故宫,沈阳路171号,41.7960,123.4560;中街步行街,中街路,41.8000,123.4610;张氏帅府,朝阳街少帅府巷46号,41.7930,123.4620",
			"哈尔滨市,黑龙江省,道里区,0451,230102,45.7730,126.6170;中央大街,中央大街,45.7730,126.6170;防洪纪念塔,中央大街尽头,45.7810,126.6190;圣索菲亚大教堂,透笼街88号,45.7700,126.6280;斯大林公园,友谊路,45.7800,126.6150",
			"青岛市,山东省,市南区,0532,370202,36.0610,120.3160;栈桥,太平路12号,36.0600,120.3160;天主教堂,浙江路15号,36.0660,120.3180;中山路,中山路,36.0660,120.3150;小青岛,琴屿路26号,36.0530,120.3180",
			"济南市,山东省,历下区,0531,370102,36.6610,117.0220;泉城广场,泺源大街,36.6610,117.0220;趵突泉,趵突泉南路1号,36.6610,117.0140;大明湖,大明湖路271号,36.6750,117.0240;芙蓉街,芙蓉街,36.6670,117.0220",
			"大连市,辽宁省,中山区,0411,210202,38.9210,121.6380;中山广场,中山广场,38.9210,121.6380;友好广场,友好广场,38.9170,121.6300;大连港,港湾街,38.9280,121.6500",
			"厦门市,福建省,思明区,0592,350203,24.4570,118.0830;中山路步行街,中山路,24.4570,118.0830;鼓浪屿轮渡码头,鹭江道,24.4580,118.0750;南普陀寺,思明南路515号,24.4410,118.0960",
			"福州市,福建省,鼓楼区,0591,350102,26.0850,119.2970;东街口,八一七北路,26.0850,119.2970;三坊七巷,南后街,26.0830,119.2930;于山风景区,于山路,26.0790,119.3010;西湖公园,湖滨路70号,26.0950,119.2920",
			"昆明市,云南省,五华区,0871,530102,25.0400,102.7100;南屏步行街,南屏街,25.0400,102.7100;翠湖公园,翠湖南路67号,25.0470,102.7040;金马碧鸡坊,金碧路,25.0340,102.7110;云南大学,翠湖北路2号,25.0560,102.7040",
			"南宁市,广西壮族自治区,兴宁区,0771,450102,22.8170,108.3200;朝阳广场,朝阳路,22.8170,108.3200;中山路美食街,中山路,22.8110,108.3240;人民公园,人民东路1号,22.8250,108.3190",
			"合肥市,安徽省,庐阳区,0551,340103,31.8660,117.2880;四牌楼,长江中路,31.8660,117.2880;淮河路步行街,淮河路,31.8690,117.2890;逍遥津公园,寿春路15号,31.8720,117.2960;包公园,芜湖路72号,31.8560,117.2930",
			"南昌市,江西省,东湖区,0791,360102,28.6760,115.9080;八一广场,八一大道,28.6760,115.9080;胜利路步行街,胜利路,28.6820,115.8960;八一起义纪念馆,中山路380号,28.6840,115.8990",
			"贵阳市,贵州省,南明区,0851,520102,26.5740,106.7140;甲秀楼,翠微巷8号,26.5740,106.7140;人民广场,遵义路,26.5700,106.7120;喷水池,中华中路,26.5790,106.7130",
			"兰州市,甘肃省,城关区,0931,620102,36.0560,103.8340;东方红广场,庆阳路,36.0560,103.8340;张掖路步行街,张掖路,36.0620,103.8280;中山桥,滨河路,36.0670,103.8200",
			"乌鲁木齐市,新疆维吾尔自治区,天山区,0991,650102,43.7930,87.6310;人民广场,人民路,43.7930,87.6310;大十字,解放北路,43.7980,87.6200;国际大巴扎,解放南路8号,43.7750,87.6330",
			"拉萨市,西藏自治区,城关区,0891,540102,29.6550,91.1170;布达拉宫,北京中路35号,29.6580,91.1170;大昭寺,八廓街,29.6530,91.1320;药王山,药王山路,29.6540,91.1120",
			"海口市,海南省,龙华区,0898,460106,20.0460,110.3460;骑楼老街,中山路,20.0460,110.3460;海口钟楼,长堤路,20.0480,110.3450;海口公园,海府路,20.0380,110.3510" };

	static {
		for (String row : DATA) {
			String[] parts = row.split(";");
			String[] c = parts[0].split(",");
			City city = new City();
			city.name = c[0];
			city.province = c[1];
			city.district = c[2];
			city.cityCode = c[3];
			city.adCode = c[4];
			city.point = new LatLonPoint(Double.parseDouble(c[5]), Double.parseDouble(c[6]));
			for (int i = 1; i < parts.length; i++) {
				String[] p = parts[i].split(",");
				city.places.add(new PoiItem(new LatLonPoint(Double.parseDouble(p[2]),
						Double.parseDouble(p[3])), p[0], p[1], city));
			}
			CITIES.add(city);
		}
	}

	/** Great-circle distance in metres. */
	public static double distance(LatLonPoint a, LatLonPoint b) {
		double la1 = Math.toRadians(a.getLatitude()), la2 = Math.toRadians(b.getLatitude());
		double dLa = la2 - la1, dLo = Math.toRadians(b.getLongitude() - a.getLongitude());
		double h = Math.sin(dLa / 2) * Math.sin(dLa / 2)
				+ Math.cos(la1) * Math.cos(la2) * Math.sin(dLo / 2) * Math.sin(dLo / 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	/** "北京" and "北京市" both match "北京市". */
	public static boolean sameName(String name, String query) {
		return query != null && (name.equals(query) || name.equals(query + "市"));
	}

	/** Whether c is the city given by name, city code or adcode; any city for "" or null. */
	public static boolean inCity(City c, String city) {
		return city == null || city.length() == 0 || sameName(c.name, city) || city.equals(c.cityCode)
				|| city.equals(c.adCode);
	}

	/** The city whose centre is nearest, if within CITY_RANGE, else null. */
	public static City nearestCity(LatLonPoint p) {
		City best = null;
		for (City c : CITIES) {
			if (best == null || distance(p, c.point) < distance(p, best.point)) best = c;
		}
		return best != null && distance(p, best.point) <= CITY_RANGE ? best : null;
	}

	/** The place nearest to p within radius metres, else null. */
	public static PoiItem nearestPlace(LatLonPoint p, double radius) {
		PoiItem best = null;
		for (City c : CITIES) {
			for (PoiItem item : c.places) {
				if (distance(p, item.getLatLonPoint()) <= radius
						&& (best == null || distance(p, item.getLatLonPoint()) < distance(p, best.getLatLonPoint()))) {
					best = item;
				}
			}
		}
		return best;
	}

	/** Formatted address as AMap writes it: province + city (not repeated) + district + place. */
	public static String format(City city, String place) {
		return city.province + (city.name.equals(city.province) ? "" : city.name) + city.district + place;
	}

	/**
	 * {province, city, district, formatted address} of p: the nearest place within radius, else the
	 * city around p; null when p is in none of the table's cities.
	 */
	public static String[] address(LatLonPoint p, double radius) {
		PoiItem place = nearestPlace(p, radius);
		City city = place != null ? place.city : nearestCity(p);
		if (city == null) return null;
		return new String[] { city.province, city.name, city.district,
				format(city, place != null ? place.getTitle() : "") };
	}
}
