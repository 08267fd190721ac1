// Part of the stand-in school server (see SchoolServer): the admins' screens.
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.Map;

class AdminRoutes {

	static void register(SchoolServer s) {
		// AdminExpenseReport: the monthly totals as the table lists them, the current month last
		s.route("jaxrs/expence", q -> SchoolServer.rows(s.table("expense"), "Month", "expence"));

		s.route("jaxrs/standard/getAllStandards",
				q -> SchoolServer.rows(s.table("standard"), "standard_code", "standard_name"));

		// the standard's fee a student times its strength, and what has been collected
		s.route("jaxrs/standard/getStandardFeeReport", q -> {
			JSONArray out = new JSONArray();
			for (Map<String, String> fee : s.where("standard_fee", "standard_code", q.get("standard_code"))) {
				int total = Integer.parseInt(fee.get("fee"))
						* s.where("student", "standard_code", fee.get("standard_code")).size();
				out.put(new JSONObject().put("totalamount", String.valueOf(total))
						.put("collectedamount", fee.get("collectedamount")));
			}
			return out;
		});

		s.route("jaxrs/staff", q -> SchoolServer.rows(s.table("staff"), "Name", "staff_category", "Id"));

		s.route("jaxrs/standard/getStrength", q -> {
			JSONArray out = new JSONArray();
			for (Map<String, String> std : s.table("standard")) {
				out.put(new JSONObject().put("standard", std.get("standard_name")).put("strength",
						String.valueOf(s.where("student", "standard_code", std.get("standard_code")).size())));
			}
			return out;
		});

		// stored for every standard (standard_code empty); the students' Notification route reads it
		s.route("jaxrs/Notification/sendNotification", q -> new JSONObject().put("n",
				s.insert("notification", "id", "Date", LocalDate.now().toString(), "Title", q.get("title"),
						"Desc", q.get("description"), "standard_code", "", "student", q.get("student"),
						"parent", q.get("parent"), "teacher", q.get("teacher"))));
	}
}
