// Stand-in for the shop's PHP service at Util.srvpath, which can't be had here: a small HTTP server
// on NanoHTTPD that answers the calls the app makes, from its own data. (The JDK's own server can't
// route the wishlist's "//addtowishlist.php": it reads the path as a host name and answers 404.) The
// data is seeded from shop.json beside this folder and changed by the calls (orders, wishlist,
// profile, password) for as long as the server runs; images and pages are the files beside it.
// The tests and the README's start command run it on a free loopback port.
package shopserver;

import com.google.gson.Gson;

import fi.iki.elonen.NanoHTTPD;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class ShopServer extends NanoHTTPD {

	static class Product {
		String productId, catid, productCode, productName, productDescription, productPrice, minqty, productOptions,
				date, image;
		int views;
	}

	static class Customer {
		String userId, userLogin, password, userName, userMobile, userAddress;
		List<String> wishlist = new ArrayList<>();
	}

	static class Slide {
		String id, name, image, type, value;
	}

	static class Item {
		String code, option, qty, price, total, status;
	}

	static class Order {
		String orderId, user, CreateDate, orderStatus, orderTotal, orderDiscount, orderDiscountRate, orderNeAmount,
				orderQty, orderTotalItems, shipName, shipMobile, shipAddress;
		List<Item> items = new ArrayList<>();
	}

	static class Tier {
		String name;
		double from, rate;
	}

	static class Data {
		double minimumOrder;
		List<Tier> discounts;
		List<Product> products;
		List<Customer> customers;
		List<Slide> slides;
		List<Order> orders;
	}

	/** How many products the popular and latest lists hold. */
	static final int TOP = 6;

	/** The product grid's sort spinner, by position. */
	static final List<Comparator<Product>> SORTS = List.of(
			Comparator.comparing((Product p) -> p.date).reversed(),
			Comparator.comparingDouble((Product p) -> Double.parseDouble(p.productPrice)),
			Comparator.comparingDouble((Product p) -> Double.parseDouble(p.productPrice)).reversed(),
			Comparator.comparing((Product p) -> p.productName.toLowerCase(Locale.ROOT)),
			Comparator.comparing((Product p) -> p.productName.toLowerCase(Locale.ROOT)).reversed(),
			Comparator.comparingInt((Product p) -> p.views).reversed());

	/** One cart row of strOrder: ('email','code','option','qty','price','total','status'). */
	static final Pattern ORDER_ROW = Pattern.compile(
			"\\('([^']*)','([^']*)','([^']*)','([^']*)','([^']*)','([^']*)','([^']*)'\\)");

	private final Gson gson = new Gson();
	private final Path dir;
	private final Data data;

	public ShopServer(Path dir) throws IOException {
		super("127.0.0.1", 0);
		this.dir = dir.toAbsolutePath().normalize();
		data = gson.fromJson(Files.readString(this.dir.resolve("shop.json")), Data.class);
		start(SOCKET_READ_TIMEOUT, true);
	}

	/** The base URL, ending in "/", that Util.setSrvpath takes. */
	public String url() {
		return "http://127.0.0.1:" + getListeningPort() + "/";
	}

	@Override
	public Response serve(IHTTPSession session) {
		// The wishlist is reached as "//addtowishlist.php".
		String path = session.getUri().replaceAll("^/+", "");
		Map<String, String> params = new HashMap<>();
		try {
			if (session.getMethod() == Method.POST) {
				session.parseBody(new HashMap<>());
			}
			for (Map.Entry<String, List<String>> param : session.getParameters().entrySet()) {
				params.put(param.getKey(), param.getValue().get(0));
			}
			Object answer;
			synchronized (data) {
				answer = answer(path, params);
			}
			if (answer != null) {
				return newFixedLengthResponse(Response.Status.OK, "application/json; charset=utf-8", gson.toJson(answer));
			}
			Path file = dir.resolve(path).normalize();
			if (file.startsWith(dir) && Files.isRegularFile(file) && (path.endsWith(".png") || path.endsWith(".html"))) {
				byte[] body = Files.readAllBytes(file);
				return newFixedLengthResponse(Response.Status.OK, path.endsWith(".png") ? "image/png" : "text/html",
						new ByteArrayInputStream(body), body.length);
			}
		} catch (IOException | ResponseException e) {
			return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, e.getMessage());
		}
		return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found: " + path);
	}

	/** The JSON answer of a call, or null when the path names no call. */
	private Object answer(String path, Map<String, String> p) {
		switch (path) {
		case "getProducts.php":
			return products(pr -> pr.catid.equals(p.get("catid")), null, p);
		case "getSearchProducts.php":
			String text = p.getOrDefault("search", "").toLowerCase(Locale.ROOT);
			return products(pr -> (pr.productName + "\n" + pr.productCode + "\n" + pr.productDescription)
					.toLowerCase(Locale.ROOT).contains(text), null, p);
		case "getPopularProducts.php":
			return products(pr -> true, SORTS.get(5), p);
		case "getLatestProducts.php":
			return products(pr -> true, SORTS.get(0), p);
		case "generateDisc.php":
			return List.of(discount(number(p.get("totalAmnt"))));
		case "chektransaction.php":
			return placeOrder(p);
		case "getOrderslists.php":
			return orders(p.get("userEmail"));
		case "getOrdersDetail.php":
			return orderDetail(p.get("userEmail"), p.get("orderids"));
		case "getCustInfo.php":
			return customerInfo(customer(p.get("strUser")));
		case "updateCustProfile.php":
			return updateProfile(p);
		case "addtowishlist.php":
			return List.of(addToWishlist(customer(p.get("userEmail")), p.get("pid")));
		case "login.php":
			Customer c = customer(p.get("userEmail"));
			if (c == null || !c.password.equals(p.get("userPass"))) {
				return status("0", "Wrong e-mail or password");
			}
			return customerInfo(c);
		case "changePass.php":
			return changePassword(p);
		case "getSlides.php":
			return data.slides.stream().map(this::slide).collect(Collectors.toList());
		default:
			return null;
		}
	}

	/** The products that pass, cut to the TOP first by the given order where there is one, then sorted by sort. */
	private List<Map<String, String>> products(Predicate<Product> filter, Comparator<Product> top, Map<String, String> p) {
		List<Product> list = data.products.stream().filter(filter).collect(Collectors.toList());
		if (top != null) {
			list = list.stream().sorted(top).limit(TOP).collect(Collectors.toList());
		}
		int sort = (int) number(p.get("sort"));
		list.sort(SORTS.get(sort >= 0 && sort < SORTS.size() ? sort : 0));
		List<Map<String, String>> answer = new ArrayList<>();
		for (Product pr : list) {
			Map<String, String> m = new LinkedHashMap<>();
			m.put("productId", pr.productId);
			m.put("productCode", pr.productCode);
			m.put("productName", pr.productName);
			m.put("productDescription", pr.productDescription);
			m.put("productPrice", pr.productPrice);
			m.put("minqty", pr.minqty);
			m.put("productOptions", pr.productOptions);
			m.put("productthumb", image(pr.image));
			m.put("productimage", image(pr.image));
			answer.add(m);
		}
		return answer;
	}

	private Map<String, String> discount(double amount) {
		Map<String, String> m = new LinkedHashMap<>();
		if (amount < data.minimumOrder) {
			m.put("discountName", "");
			m.put("discountAmount", "0");
			m.put("discountRate", "0");
			m.put("StatusID", "0");
			m.put("strError", "The minimum order is Rs." + plain(data.minimumOrder) + ". Please add more products.");
			return m;
		}
		Tier tier = data.discounts.get(0);
		for (Tier t : data.discounts) {
			if (amount >= t.from) {
				tier = t;
			}
		}
		m.put("discountName", tier.name);
		m.put("discountAmount", plain(amount * tier.rate / 100));
		m.put("discountRate", plain(tier.rate));
		m.put("StatusID", "1");
		m.put("strError", "");
		return m;
	}

	private Map<String, String> placeOrder(Map<String, String> p) {
		Customer c = customer(p.get("strUser"));
		if (c == null) {
			return status("0", "Unknown customer. Please sign in again.");
		}
		Order o = new Order();
		Matcher row = ORDER_ROW.matcher(p.getOrDefault("strOrder", ""));
		while (row.find()) {
			Item item = new Item();
			item.code = row.group(2);
			item.option = row.group(3);
			item.qty = row.group(4);
			item.price = row.group(5);
			item.total = row.group(6);
			item.status = row.group(7);
			o.items.add(item);
		}
		if (o.items.isEmpty()) {
			return status("0", "Your order holds no products.");
		}
		o.orderId = String.valueOf(data.orders.stream().mapToInt(x -> Integer.parseInt(x.orderId)).max().orElse(0) + 1);
		o.user = c.userLogin;
		o.CreateDate = p.get("strDate");
		o.orderStatus = "pending";
		o.orderTotal = p.get("strtotal");
		o.orderDiscount = p.get("strdisc");
		o.orderDiscountRate = p.get("strdiscrate");
		o.orderNeAmount = p.get("strsubtotal");
		o.orderQty = p.get("strqty");
		o.orderTotalItems = p.get("argTotalItems");
		o.shipName = p.get("shipName");
		o.shipMobile = p.get("shipMobile");
		o.shipAddress = p.get("shipContact");
		data.orders.add(o);
		return status("1", "Thank you! Your order " + o.orderId + " has been placed.");
	}

	private List<Map<String, String>> orders(String user) {
		List<Map<String, String>> answer = new ArrayList<>();
		for (int i = data.orders.size() - 1; i >= 0; i--) {
			Order o = data.orders.get(i);
			if (o.user.equals(user)) {
				Map<String, String> m = new LinkedHashMap<>();
				m.put("orderId", o.orderId);
				m.put("orderStatus", o.orderStatus);
				m.put("orderTotal", o.orderTotal);
				m.put("orderNeAmount", o.orderNeAmount);
				m.put("orderDiscount", o.orderDiscount);
				m.put("orderDiscountRate", o.orderDiscountRate);
				m.put("orderTotalItems", o.orderTotalItems);
				m.put("orderQty", o.orderQty);
				m.put("shipName", o.shipName);
				m.put("shipMobile", o.shipMobile);
				m.put("shipAddress", o.shipAddress);
				m.put("CreateDate", o.CreateDate);
				answer.add(m);
			}
		}
		return answer;
	}

	private List<Map<String, String>> orderDetail(String user, String orderId) {
		List<Map<String, String>> answer = new ArrayList<>();
		for (Order o : data.orders) {
			if (o.user.equals(user) && o.orderId.equals(orderId)) {
				for (Item item : o.items) {
					Product pr = data.products.stream().filter(x -> x.productCode.equals(item.code)).findFirst()
							.orElse(null);
					Map<String, String> m = new LinkedHashMap<>();
					m.put("productName", pr == null ? item.code : pr.productName);
					m.put("order_productId", pr == null ? "" : pr.productId);
					m.put("order_productOption", item.option);
					m.put("order_productQty", item.qty);
					m.put("order_productPrice", item.price);
					m.put("order_productTotal", item.total);
					m.put("order_productStatus", item.status);
					m.put("productthumb", pr == null ? "" : image(pr.image));
					answer.add(m);
				}
			}
		}
		return answer;
	}

	private Map<String, String> customerInfo(Customer c) {
		if (c == null) {
			return status("0", "Unknown customer");
		}
		Map<String, String> m = status("1", "");
		m.put("userId", c.userId);
		m.put("userLogin", c.userLogin);
		m.put("userName", c.userName);
		m.put("userMobile", c.userMobile);
		m.put("userAddress", c.userAddress);
		return m;
	}

	private Map<String, String> updateProfile(Map<String, String> p) {
		Customer c = customer(p.get("userEmail"));
		if (c == null) {
			return status("0", "Unknown customer");
		}
		c.userName = p.get("txtName");
		c.userMobile = p.get("txtContact");
		c.userAddress = p.get("txtAddress");
		return status("1", "Your profile has been updated");
	}

	private Map<String, String> addToWishlist(Customer c, String productId) {
		if (c == null) {
			return status("0", "Unknown customer");
		}
		if (data.products.stream().noneMatch(x -> x.productId.equals(productId))) {
			return status("0", "Unknown product");
		}
		if (c.wishlist.contains(productId)) {
			return status("0", "Already in your wishlist");
		}
		c.wishlist.add(productId);
		return status("1", "Added to your wishlist");
	}

	private Map<String, String> changePassword(Map<String, String> p) {
		Customer c = customer(p.get("userEmail"));
		if (c == null) {
			return status("0", "Unknown customer");
		}
		if (!c.password.equals(p.get("oldPass"))) {
			return status("0", "The current password is wrong");
		}
		String newPass = p.getOrDefault("newPass", "");
		if (newPass.isEmpty()) {
			return status("0", "Please choose a new password");
		}
		c.password = newPass;
		return status("1", "Your password has been changed");
	}

	private Map<String, String> slide(Slide s) {
		Map<String, String> m = new LinkedHashMap<>();
		m.put("id", s.id);
		m.put("name", s.name);
		m.put("image", image(s.image));
		m.put("type", s.type);
		m.put("value", "url".equals(s.type) ? url() + s.value : s.value);
		return m;
	}

	private Customer customer(String email) {
		return data.customers.stream().filter(c -> c.userLogin.equalsIgnoreCase(String.valueOf(email).trim()))
				.findFirst().orElse(null);
	}

	private String image(String name) {
		return url() + "images/" + name + ".png";
	}

	private static Map<String, String> status(String statusId, String error) {
		Map<String, String> m = new LinkedHashMap<>();
		m.put("StatusID", statusId);
		m.put("Error", error);
		return m;
	}

	private static double number(String text) {
		try {
			return Double.parseDouble(text);
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private static String plain(double value) {
		return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
	}
}
