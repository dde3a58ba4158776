// Stand-in for the state's supply chain web service: the operations behind
// StateServiceServer, each answer computed from the data file's tables and the writes since start.
package server;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The operations of the web service. Each returns the XML content of its response element: one
 * {@code <return>} element (several for getMlspointCB) in the shape its calling screen parses.
 * Tables are the data file's sections, each row a map from column name to text; writes change
 * these rows in memory.
 */
final class StateService {

    private static final String NO_DATA = "No Data Found";
    private static final double NEARBY_KM = 25.0;

    private final Map<String, List<Map<String, String>>> tables = new HashMap<>();

    /** Reads the data file: "[section]", a line of column names, then rows split on "|". */
    StateService(Path dataFile) throws IOException {
        List<Map<String, String>> rows = null;
        String[] columns = null;
        for (String line : Files.readAllLines(dataFile, StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            if (line.startsWith("[") && line.endsWith("]")) {
                rows = new ArrayList<>();
                tables.put(line.substring(1, line.length() - 1), rows);
                columns = null;
            } else if (columns == null) {
                columns = fields(line);
            } else {
                String[] values = fields(line);
                Map<String, String> row = new LinkedHashMap<>();
                for (int i = 0; i < columns.length; i++) {
                    row.put(columns[i], i < values.length ? values[i] : "");
                }
                rows.add(row);
            }
        }
        tables.put("wagon_movements", new ArrayList<>());
    }

    /** Answers one operation; null when the operation is unknown. */
    String answer(String operation, Map<String, String> p) {
        switch (operation) {
            case "getDistricts": return getDistricts();
            case "getMlsDepots": return getMlsDepots(p.get("districtCode"));
            case "getGodowns": return getGodowns(p.get("districtCode"));
            case "getCommodityList": return getCommodityList();
            case "getMlsStockRegister": return getMlsStockRegister(p.get("stockType"), p.get("mlsCode"));
            case "getMlsStockSale": return getMlsStockSale(p.get("mlsCode"));
            case "getMlsOfftake": return getMlsOfftake(p.get("mlsCode"));
            case "getSupplierReceipts": return getReceipts("mls_supplier_receipts", p.get("mlsCode"));
            case "getInternalReceipts": return getReceipts("mls_internal_receipts", p.get("mlsCode"));
            case "getMlspointNgoData": return getMlspointNgoData(p.get("mlsCode"));
            case "getInchargeShops": return getInchargeShops(p.get("mlsCode"));
            case "getMlsPendingTruckChits": return getMlsPendingTruckChits(p.get("mlsCode"));
            case "getMlsProfile": return getMlsProfile(p.get("mlsCode"));
            case "getWelfareHostelReport": return getWelfareHostelReport(p.get("mlsCode"), p.get("commCode"));
            case "getMlspointMDMData": return getMlsSchemeData("mls_mdm", p.get("mlsCode"), p.get("commCode"));
            case "getMlspointIcdsData": return getMlsSchemeData("mls_icds", p.get("mlsCode"), p.get("commCode"));
            case "getMlsLatLongs": return getMlsLatLongs(p.get("latitude"), p.get("longitude"));
            case "getGodownStockRegister": return getGodownStockRegister(p.get("stockType"), p.get("godownCode"));
            case "getGodownReceipts": return getGodownReceipts(p.get("godownCode"));
            case "getGodownOfftake": return getGodownMovements("godown_offtake", p.get("godownCode"));
            case "loginAuth": return loginAuth(p.get("godownCode"), p.get("password"));
            case "setWagonStockMovement": return setWagonStockMovement(p);
            case "validateShop": return validateShop(p.get("shopNo"));
            case "getShopDetails": return getShopDetails(p.get("shopCode"));
            case "getFpsales": return getFpsales(p.get("shopCode"));
            case "getFpsPaymentHistory": return getFpsPaymentHistory(p.get("shopCode"));
            case "getFpStockReport": return getFpStockReport(p.get("shopCode"), p.get("month"), p.get("year"));
            case "getPdsTruckchitDetails": return getTruckchitDetails(p.get("truckChitNo"), "PDS");
            case "getOtherTruckchitDetails": return getOtherTruckchitDetails(p.get("truckChitNo"), p.get("roType"));
            case "resetPassword": return resetPassword(p.get("fpsId"), p.get("oldPassword"), p.get("newPassword"));
            case "getFpsLatLongs": return getFpsLatLongs(p.get("latitude"), p.get("longitude"));
            case "setFpsGeoCoordinates": return setFpsGeoCoordinates(p);
            case "getMDMReportMobile": return getShopSchemeReport("fps_mdm", "school_id", p.get("shopCode"));
            case "getICDSReportMobile": return getShopSchemeReport("fps_icds", "centre_id", p.get("shopCode"));
            case "getMlspointCB": return getMlspointCB(p.get("districtCode"), p.get("shopCode"));
            case "getRationCardDetails": return getRationCardDetails(p.get("rcNumber"));
            default: return null;
        }
    }

    // Lookup lists: [list of {key, value}, respCode, respMessage]

    private String getDistricts() {
        return lookup("districts", items(rows("districts"), "code", "name"));
    }

    private String getMlsDepots(String districtCode) {
        return lookup("mlsDepots", items(where("mls_points", "district", districtCode), "code", "name"));
    }

    private String getGodowns(String districtCode) {
        return lookup("godowns", items(where("godowns", "district", districtCode), "code", "name"));
    }

    /** [hostel list, ICDS list, MDM list, respCode, respMessage]: the pickers take count-5, -4, -3. */
    private String getCommodityList() {
        return ret(obj("hostel_commodity", items(inList("H"), "key", "name")),
                obj("icds_commodity", items(inList("I"), "key", "name")),
                obj("mdm_commodity", items(inList("M"), "key", "name")),
                el("respCode", "100"), el("respMessage", "success"));
    }

    /** Commodities whose lists column has the letter. */
    private List<Map<String, String>> inList(String letter) {
        List<Map<String, String>> commodities = new ArrayList<>();
        for (Map<String, String> c : rows("commodities")) {
            if (c.get("lists").contains(letter)) {
                commodities.add(c);
            }
        }
        return commodities;
    }

    // MLS point reports: [respCode, respMessage, mlspointName, rows...]

    private String getMlsStockRegister(String stockType, String mlsCode) {
        List<String> rows = new ArrayList<>();
        for (Map<String, String> s : thisMonth(where("mls_stock", "mls", mlsCode, "type", stockType))) {
            BigDecimal cb = num(s, "ob").add(num(s, "received")).add(num(s, "move_in"))
                    .subtract(num(s, "issued"));
            rows.add(obj("row", commodityFields(s.get("commodity"), "commodity"),
                    el("ob", s.get("ob")), el("received_qty", s.get("received")),
                    el("move_in_qty", s.get("move_in")), el("issued_qty", s.get("issued")),
                    el("cb", cb), el("variation_cb", s.get("variation")),
                    el("cb_qty", cb.add(num(s, "variation")))));
        }
        return mlsReport(mlsCode, rows);
    }

    private String getMlsStockSale(String mlsCode) {
        List<String> rows = new ArrayList<>();
        for (Map<String, String> s : thisMonth(where("mls_sales", "mls", mlsCode))) {
            rows.add(obj("row", commodityFields(s.get("commodity"), "commodity"),
                    el("sold_qty", s.get("sold_qty")), el("amount", s.get("amount"))));
        }
        return mlsReport(mlsCode, rows);
    }

    private String getMlsOfftake(String mlsCode) {
        List<String> rows = new ArrayList<>();
        for (Map<String, String> o : thisMonth(where("mls_offtake", "mls", mlsCode))) {
            rows.add(obj("row", commodityFields(o.get("commodity"), "commodity"),
                    el("pdsqty", o.get("pds")), el("mdmqty", o.get("mdm")),
                    el("icdsqty", o.get("icds")), el("hostelqty", o.get("hostel"))));
        }
        return mlsReport(mlsCode, rows);
    }

    private String getReceipts(String table, String mlsCode) {
        List<String> rows = new ArrayList<>();
        for (Map<String, String> r : thisMonth(where(table, "mls", mlsCode))) {
            rows.add(obj("row", commodityFields(r.get("commodity"), "commodity"),
                    el("received_qty", r.get("qty"))));
        }
        return mlsReport(mlsCode, rows);
    }

    private String getMlspointNgoData(String mlsCode) {
        List<String> rows = new ArrayList<>();
        for (Map<String, String> n : thisMonth(where("mls_ngo", "mls", mlsCode))) {
            rows.add(obj("row", el("ngo_name", n.get("ngo_name")), el("alloted_qty", n.get("alloted")),
                    el("dispqty", n.get("disp")), el("roqty", n.get("ro"))));
        }
        return mlsReport(mlsCode, rows);
    }

    private String getInchargeShops(String mlsCode) {
        List<String> rows = new ArrayList<>();
        for (Map<String, String> i : where("mls_incharge_shops", "mls", mlsCode)) {
            rows.add(obj("row", el("incharge_shop", i.get("incharge_shop")),
                    el("proposed_shop", i.get("proposed_shop"))));
        }
        return mlsReport(mlsCode, rows);
    }

    /** getInchargeShops' shape: incharge_shop = the pending chit, proposed_shop = its shop. */
    private String getMlsPendingTruckChits(String mlsCode) {
        List<String> rows = new ArrayList<>();
        for (Map<String, String> t : where("truck_chits", "mls", mlsCode, "status", "Pending")) {
            rows.add(obj("row", el("incharge_shop", t.get("chit_no")),
                    el("proposed_shop", t.get("shop"))));
        }
        return mlsReport(mlsCode, rows);
    }

    private String getWelfareHostelReport(String mlsCode, String commCode) {
        List<String> rows = new ArrayList<>();
        for (Map<String, String> h : thisMonth(where("mls_hostels", "mls", mlsCode, "commodity", commCode))) {
            rows.add(obj("row", el("hostel_code", h.get("hostel_code")),
                    el("hostel_name", h.get("hostel_name")), el("scheme", h.get("scheme")),
                    el("status", h.get("status")), el("alloted_qty", h.get("alloted"))));
        }
        return mlsReport(mlsCode, rows);
    }

    /** MDM or ICDS quantities the MLS point issued to its shops for one commodity. */
    private String getMlsSchemeData(String table, String mlsCode, String commCode) {
        List<String> rows = new ArrayList<>();
        for (Map<String, String> m : thisMonth(where(table, "mls", mlsCode, "commodity", commCode))) {
            rows.add(obj("row", el("shopNo", m.get("shop")), el("unit_type", unit(commCode)),
                    el("alloted_qty", m.get("alloted")), el("dispqty", m.get("disp")),
                    el("roqty", m.get("ro"))));
        }
        return mlsReport(mlsCode, rows);
    }

    /** getShopDetails' shape, for an MLS point: cards = shops it serves, pending = pending chits. */
    private String getMlsProfile(String mlsCode) {
        Map<String, String> m = first("mls_points", "code", mlsCode);
        if (m == null) {
            return failure(NO_DATA);
        }
        return ret(obj("profile", el("del_name", m.get("incharge")), el("village", m.get("location")),
                        el("office_name", m.get("office")), el("status", m.get("status")),
                        el("cards", where("shops", "mls", mlsCode).size()),
                        el("amount", m.get("amount")),
                        el("pending", where("truck_chits", "mls", mlsCode, "status", "Pending").size())),
                el("respCode", "100"), el("respMessage", "success"));
    }

    private String getMlsLatLongs(String latitude, String longitude) {
        return nearby("mls_points", "code", "name", latitude, longitude,
                "No MLS Points found near this location");
    }

    // Godown

    /** [respCode, respMessage, godownName, rows...]. */
    private String getGodownStockRegister(String stockType, String godownCode) {
        Map<String, String> g = first("godowns", "code", godownCode);
        List<String> rows = new ArrayList<>();
        for (Map<String, String> s : thisMonth(
                where("godown_stock", "godown", godownCode, "type", stockType))) {
            BigDecimal cb = num(s, "ob").add(num(s, "received")).add(num(s, "move_in"))
                    .subtract(num(s, "issued"));
            rows.add(obj("row", commodityFields(s.get("commodity"), "commodity"),
                    el("ob", s.get("ob")), el("received_qty", s.get("received")),
                    el("move_in_qty", s.get("move_in")), el("issued_qty", s.get("issued")),
                    el("cb", cb), el("cb_qty", cb)));
        }
        if (g == null || rows.isEmpty()) {
            return failure(NO_DATA);
        }
        return report("godownName", g.get("name"), rows);
    }

    /** This month's receipts, then the wagon stock movements posted for the godown. */
    private String getGodownReceipts(String godownCode) {
        Map<String, String> g = first("godowns", "code", godownCode);
        List<String> rows = movementRows("godown_receipts", godownCode);
        for (Map<String, String> w : thisMonth(where("wagon_movements", "godown", godownCode))) {
            rows.add(obj("row", el("commodity", "Wagon RR " + w.get("rrNo")), el("unit_type", "Qtl"),
                    el("received_qty", w.get("netWeight")), el("dispqty", "0")));
        }
        if (g == null || rows.isEmpty()) {
            return failure(NO_DATA);
        }
        return report("mlspointName", g.get("name"), rows);
    }

    /** Receipts_Godown's shape: [respCode, respMessage, mlspointName = godown name, rows...]. */
    private String getGodownMovements(String table, String godownCode) {
        Map<String, String> g = first("godowns", "code", godownCode);
        List<String> rows = movementRows(table, godownCode);
        if (g == null || rows.isEmpty()) {
            return failure(NO_DATA);
        }
        return report("mlspointName", g.get("name"), rows);
    }

    private List<String> movementRows(String table, String godownCode) {
        List<String> rows = new ArrayList<>();
        for (Map<String, String> r : thisMonth(where(table, "godown", godownCode))) {
            rows.add(obj("row", commodityFields(r.get("commodity"), "commodity"),
                    el("received_qty", r.get("received")), el("dispqty", r.get("dispatched"))));
        }
        return rows;
    }

    private String loginAuth(String godownCode, String password) {
        Map<String, String> g = first("godowns", "code", godownCode);
        if (g == null) {
            return failure("Invalid Godown");
        }
        if (!g.get("password").equals(password)) {
            return failure("Invalid Password");
        }
        return ret(el("respCode", "100"), el("respMessage", "Success"));
    }

    /** Stores the movement for a godown whose password matches; every field is required. */
    private String setWagonStockMovement(Map<String, String> p) {
        String[] names = {"godownCode", "rrNo", "truckNo", "bags", "grossWeight", "netWeight", "password"};
        for (String name : names) {
            if (p.get(name) == null || p.get(name).isEmpty()) {
                return failure("All fields are mandatory");
            }
        }
        Map<String, String> g = first("godowns", "code", p.get("godownCode"));
        if (g == null || !g.get("password").equals(p.get("password"))) {
            return failure("Invalid Godown Credentials");
        }
        Map<String, String> movement = new LinkedHashMap<>();
        movement.put("month", YearMonth.now().toString());
        movement.put("godown", p.get("godownCode"));
        for (String name : names) {
            if (!name.equals("godownCode") && !name.equals("password")) {
                movement.put(name, p.get(name));
            }
        }
        rows("wagon_movements").add(movement);
        return ret(el("respCode", "100"), el("respMessage", "Success"));
    }

    // Fair price shop

    /** One text property: the shop's status ("Active" for an active shop), "Invalid" if unknown. */
    private String validateShop(String shopNo) {
        Map<String, String> s = first("shops", "shop_no", shopNo);
        return el("return", s == null ? "Invalid" : s.get("status"));
    }

    /** [profile record, respCode, respMessage]. */
    private String getShopDetails(String shopCode) {
        Map<String, String> s = first("shops", "shop_no", shopCode);
        if (s == null) {
            return failure(NO_DATA);
        }
        return ret(obj("profile", el("del_name", s.get("dealer")), el("village", s.get("village")),
                        el("office_name", s.get("office")), el("status", s.get("status")),
                        el("cards", s.get("cards")), el("amount", s.get("amount")),
                        el("pending", where("truck_chits", "shop", shopCode, "status", "Pending").size())),
                el("respCode", "100"), el("respMessage", "success"));
    }

    /** [respCode, respMessage, rows...]. */
    private String getFpsales(String shopCode) {
        List<String> rows = new ArrayList<>();
        for (Map<String, String> s : thisMonth(where("fps_sales", "shop", shopCode))) {
            rows.add(obj("row", commodityFields(s.get("commodity"), "commodity"),
                    el("scheme", s.get("scheme")), el("sold_qty", s.get("sold_qty")),
                    el("amount", s.get("amount"))));
        }
        return leadingReport(rows);
    }

    private String getFpsPaymentHistory(String shopCode) {
        List<String> rows = new ArrayList<>();
        for (Map<String, String> p : where("fps_payments", "shop", shopCode)) {
            rows.add(obj("row", el("transaction_date", p.get("date")), el("amount", p.get("amount")),
                    el("status", p.get("status"))));
        }
        return leadingReport(rows);
    }

    /** [header {district, officeName, shop_no, status}, rows..., respCode, respMessage]. */
    private String getFpStockReport(String shopCode, String month, String year) {
        Map<String, String> s = first("shops", "shop_no", shopCode);
        YearMonth asked;
        try {
            asked = YearMonth.of(Integer.parseInt(year), Integer.parseInt(month));
        } catch (RuntimeException e) {
            return failure("Invalid Month or Year");
        }
        List<String> rows = new ArrayList<>();
        for (Map<String, String> r : where("fps_stock", "shop", shopCode)) {
            if (!inMonth(r, asked)) {
                continue;
            }
            BigDecimal cb = num(r, "ob").add(num(r, "received")).subtract(num(r, "issued"));
            rows.add(obj("row", el("comm_name", commodity(r.get("commodity")).get("name")),
                    el("allot_qty", r.get("allot")), el("opening_balance", r.get("ob")),
                    el("received_qty", r.get("received")), el("issued_qty", r.get("issued")),
                    el("closing_balance", cb)));
        }
        if (s == null || rows.isEmpty()) {
            return failure(NO_DATA);
        }
        List<String> content = new ArrayList<>();
        content.add(obj("header", el("district", first("districts", "code", s.get("district")).get("name")),
                el("officeName", s.get("office")), el("shop_no", shopCode), el("status", s.get("status"))));
        content.addAll(rows);
        content.add(el("respCode", "100"));
        content.add(el("respMessage", "success"));
        return obj("return", content);
    }

    private String getOtherTruckchitDetails(String chitNo, String roType) {
        if ("PDS".equals(roType)) {
            return failure(NO_DATA);
        }
        return getTruckchitDetails(chitNo, roType);
    }

    /** [respCode, respMessage, rows...]; only PDS rows carry a scheme. */
    private String getTruckchitDetails(String chitNo, String type) {
        Map<String, String> t = first("truck_chits", "chit_no", chitNo, "type", type);
        List<String> rows = new ArrayList<>();
        if (t != null) {
            for (Map<String, String> i : where("truck_chit_items", "chit_no", chitNo)) {
                rows.add(obj("row", el("scheme", i.get("scheme")), commodityFields(i.get("commodity"), "commodity"),
                        el("roqty", i.get("roqty")), el("dispqty", i.get("dispqty")),
                        el("received_qty", i.get("received")),
                        el("balance_qty", num(i, "roqty").subtract(num(i, "dispqty"))),
                        el("dispatched_date", t.get("dispatched_date")),
                        el("truck_no", t.get("truck_no")), el("weight_status", t.get("weight_status"))));
            }
        }
        return leadingReport(rows);
    }

    /** One {respCode, status}: "100" when the old password matched and the new one is stored. */
    private String resetPassword(String fpsId, String oldPassword, String newPassword) {
        Map<String, String> s = first("shops", "shop_no", fpsId);
        if (s == null) {
            return ret(el("respCode", "101"), el("status", "Invalid FPS Id"));
        }
        if (!s.get("password").equals(oldPassword)) {
            return ret(el("respCode", "102"), el("status", "Old password is incorrect"));
        }
        s.put("password", newPassword);
        return ret(el("respCode", "100"), el("status", "Password changed successfully"));
    }

    private String getFpsLatLongs(String latitude, String longitude) {
        return nearby("shops", "shop_no", "dealer", latitude, longitude,
                "No FP Shops found near this location");
    }

    /** Stores the shop's new coordinates and photo; the last property is respMessage "Success". */
    private String setFpsGeoCoordinates(Map<String, String> p) {
        Map<String, String> s = first("shops", "shop_no", p.get("fpsId"));
        if (s == null) {
            return failure("Invalid FPS Id");
        }
        s.put("latitude", p.get("latitude"));
        s.put("longitude", p.get("longitude"));
        s.put("photo", p.get("photo"));
        return ret(el("fpsId", p.get("fpsId")), el("respCode", "100"), el("respMessage", "Success"));
    }

    /** MDMActivity's shape: [rows {school_id, count, allot_qty, received_qty}..., respCode, respMessage]. */
    private String getShopSchemeReport(String table, String idColumn, String shopCode) {
        List<String> rows = new ArrayList<>();
        for (Map<String, String> r : thisMonth(where(table, "shop", shopCode))) {
            rows.add(obj("row", el("school_id", r.get(idColumn)), el("count", r.get("count")),
                    el("allot_qty", r.get("allot")), el("received_qty", r.get("received"))));
        }
        return trailingReport(rows, NO_DATA);
    }

    /**
     * One element per commodity {commodity, closing_bal_quantity, commoditycode} (the PDS
     * closing balances of the shop's MLS point this month), then {message, mlspoint}.
     */
    private String getMlspointCB(String districtCode, String shopCode) {
        Map<String, String> s = first("shops", "shop_no", shopCode);
        Map<String, String> d = s == null ? null : first("districts", "code", s.get("district"));
        Map<String, String> m = s == null ? null : first("mls_points", "code", s.get("mls"));
        StringBuilder answer = new StringBuilder();
        if (d != null && m != null && d.get("lgd_code").equals(districtCode)) {
            for (Map<String, String> r : thisMonth(where("mls_stock", "mls", s.get("mls"), "type", "PDS"))) {
                BigDecimal cb = num(r, "ob").add(num(r, "received")).add(num(r, "move_in"))
                        .subtract(num(r, "issued")).add(num(r, "variation"));
                answer.append(ret(el("commodity", commodity(r.get("commodity")).get("name")),
                        el("closing_bal_quantity", cb), el("commoditycode", r.get("commodity"))));
            }
        }
        if (answer.length() == 0) {
            return ret(el("message", NO_DATA), el("mlspoint", ""));
        }
        return answer.append(ret(el("message", "success"), el("mlspoint", m.get("name")))).toString();
    }

    /**
     * {respCode, respMessage, rationCardDetails {carddetails {cardHolderName, cardType,
     * lpgStatus}, rows...}}.
     */
    private String getRationCardDetails(String rcNumber) {
        Map<String, String> c = first("ration_cards", "card_no", rcNumber);
        if (c == null) {
            return failure("Invalid Ration Card");
        }
        List<String> details = new ArrayList<>();
        details.add(obj("carddetails", el("cardHolderName", c.get("holder")),
                el("cardType", c.get("type")), el("lpgStatus", c.get("lpg_status"))));
        for (Map<String, String> e : where("card_entitlements", "card_no", rcNumber)) {
            Map<String, String> k = commodity(e.get("commodity"));
            BigDecimal balance = num(e, "tot_qty").subtract(num(e, "availed_qty"));
            details.add(obj("row", el("commName", k.get("name")), el("measureUnit", k.get("unit")),
                    el("totQty", e.get("tot_qty")), el("availedQty", e.get("availed_qty")),
                    el("balQty", balance), el("closingBal", balance), el("price", k.get("price")),
                    el("commcode", e.get("commodity"))));
        }
        return ret(el("respCode", "100"), el("respMessage", "success"), obj("rationCardDetails", details));
    }

    // Shapes

    /** {key, value} items from two columns of the rows. */
    private static List<String> items(List<Map<String, String>> rows, String keyColumn,
            String valueColumn) {
        List<String> items = new ArrayList<>();
        for (Map<String, String> row : rows) {
            items.add(obj("item", el("key", row.get(keyColumn)), el("value", row.get(valueColumn))));
        }
        return items;
    }

    private static String lookup(String listName, List<String> items) {
        if (items.isEmpty()) {
            return failure(NO_DATA);
        }
        return ret(obj(listName, items), el("respCode", "100"), el("respMessage", "success"));
    }

    private String mlsReport(String mlsCode, List<String> rows) {
        Map<String, String> m = first("mls_points", "code", mlsCode);
        if (m == null || rows.isEmpty()) {
            return failure(NO_DATA);
        }
        return report("mlspointName", m.get("name"), rows);
    }

    /** [respCode, respMessage, header, rows...]: rows from index 3. */
    private static String report(String headerName, String header, List<String> rows) {
        List<String> content = new ArrayList<>();
        content.add(el("respCode", "100"));
        content.add(el("respMessage", "success"));
        content.add(el(headerName, header));
        content.addAll(rows);
        return obj("return", content);
    }

    /** [respCode, respMessage, rows...]: rows from index 2. */
    private static String leadingReport(List<String> rows) {
        if (rows.isEmpty()) {
            return failure(NO_DATA);
        }
        List<String> content = new ArrayList<>();
        content.add(el("respCode", "100"));
        content.add(el("respMessage", "success"));
        content.addAll(rows);
        return obj("return", content);
    }

    /** [rows..., respCode, respMessage]: rows up to count-2. */
    private static String trailingReport(List<String> rows, String noRowsMessage) {
        if (rows.isEmpty()) {
            return failure(noRowsMessage);
        }
        List<String> content = new ArrayList<>(rows);
        content.add(el("respCode", "100"));
        content.add(el("respMessage", "success"));
        return obj("return", content);
    }

    private static String failure(String message) {
        return ret(el("respCode", "101"), el("respMessage", message));
    }

    /**
     * Places of the table within NEARBY_KM of the point, rows first:
     * {fpsId, fpsName, latitude, longitude, fps_status}.
     */
    private String nearby(String table, String idColumn, String nameColumn, String latitude,
            String longitude, String noneMessage) {
        double lat;
        double lon;
        try {
            lat = Double.parseDouble(latitude);
            lon = Double.parseDouble(longitude);
        } catch (RuntimeException e) {
            return failure(noneMessage);
        }
        List<String> rows = new ArrayList<>();
        for (Map<String, String> r : rows(table)) {
            if (distanceKm(lat, lon, Double.parseDouble(r.get("latitude")),
                    Double.parseDouble(r.get("longitude"))) <= NEARBY_KM) {
                rows.add(obj("row", el("fpsId", r.get(idColumn)), el("fpsName", r.get(nameColumn)),
                        el("latitude", r.get("latitude")), el("longitude", r.get("longitude")),
                        el("fps_status", r.get("status"))));
            }
        }
        return trailingReport(rows, noneMessage);
    }

    /** Great-circle distance. */
    private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // Tables

    private List<Map<String, String>> rows(String table) {
        return tables.getOrDefault(table, new ArrayList<>());
    }

    /** Rows whose columns equal the values, given as column, value pairs. */
    private List<Map<String, String>> where(String table, String... columnValues) {
        List<Map<String, String>> matches = new ArrayList<>();
        for (Map<String, String> row : rows(table)) {
            boolean match = true;
            for (int i = 0; i < columnValues.length; i += 2) {
                match &= row.get(columnValues[i]).equals(columnValues[i + 1]);
            }
            if (match) {
                matches.add(row);
            }
        }
        return matches;
    }

    private Map<String, String> first(String table, String... columnValues) {
        List<Map<String, String>> matches = where(table, columnValues);
        return matches.isEmpty() ? null : matches.get(0);
    }

    private static List<Map<String, String>> thisMonth(List<Map<String, String>> rows) {
        List<Map<String, String>> current = new ArrayList<>();
        for (Map<String, String> row : rows) {
            if (inMonth(row, YearMonth.now())) {
                current.add(row);
            }
        }
        return current;
    }

    private static boolean inMonth(Map<String, String> row, YearMonth month) {
        String value = row.get("month");
        return value.equals("current") ? month.equals(YearMonth.now()) : value.equals(month.toString());
    }

    private Map<String, String> commodity(String key) {
        return first("commodities", "key", key);
    }

    private String unit(String commodityKey) {
        Map<String, String> c = commodity(commodityKey);
        return c == null ? "" : c.get("unit");
    }

    /** The commodity's name under the given element name, then its unit as unit_type. */
    private String commodityFields(String key, String nameElement) {
        return el(nameElement, commodity(key).get("name")) + el("unit_type", unit(key));
    }

    private static BigDecimal num(Map<String, String> row, String column) {
        return row.get(column).equals("-") ? BigDecimal.ZERO : new BigDecimal(row.get(column));
    }

    private static String[] fields(String line) {
        String[] fields = line.split("\\|", -1);
        for (int i = 0; i < fields.length; i++) {
            fields[i] = fields[i].trim();
        }
        return fields;
    }

    // XML

    /** The element, or nothing for a "-" (a column the service leaves out of the answer). */
    private static String el(String name, Object text) {
        if ("-".equals(String.valueOf(text))) {
            return "";
        }
        return "<" + name + ">" + escape(String.valueOf(text)) + "</" + name + ">";
    }

    private static String obj(String name, String... children) {
        return "<" + name + ">" + String.join("", children) + "</" + name + ">";
    }

    private static String obj(String name, List<String> children) {
        return obj(name, children.toArray(new String[0]));
    }

    private static String ret(String... children) {
        return obj("return", children);
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
