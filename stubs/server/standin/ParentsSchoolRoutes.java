// Part of the stand-in school server (see SchoolServer): the parents' syllabus, holiday, event, food menu, message and feedback screens.
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class ParentsSchoolRoutes {

	static void register(SchoolServer s) {
		s.route("webservice/get_subject", q -> SchoolServer.rows(s.table("syllabus_subject"),
				"subject_code", "subject_name"));

		s.route("webservice/get_syllabus", q -> SchoolServer.vrows(s.where("syllabus",
				"standard_code", q.get("standard_code"), "quarter", q.get("quarter"),
				"subject_code", q.get("subject_code")), "value", "theme", "syllabus"));

		s.route("webservice/get_holiday", q -> SchoolServer.vrows(s.table("holiday"),
				"holiday_date", "day", "title", "description"));

		// the data holds one school year: every activity is this year's
		s.route("webservice/get_activitybyyear", q -> SchoolServer.vrows(s.table("activity"),
				"date", "activity_name"));

		s.route("webservice/get_activitybycategory", q -> {
			List<Map<String, String>> found = new ArrayList<>();
			for (Map<String, String> row : s.table("activity")) {
				if (row.get("activity_type").equalsIgnoreCase(q.get("activity_type"))) {
					found.add(row);
				}
			}
			return SchoolServer.vrows(found, "date", "activity_name");
		});

		s.route("webservice/get_food_menu", q -> SchoolServer.vrows(s.table("food_menu"),
				"date", "day", "food_name"));

		s.route("webservice/get_complain", q -> SchoolServer.vrows(s.where("complaint", "usercode", q.get("user_code")),
				"sr_no", "date", "title", "description", "complaint_to", "first_name", "complaint_code"));

		s.route("webservice/get_complain_by_code", q -> SchoolServer.vrows(
				s.where("complaint_message", "complaint_code", q.get("complaint_code")),
				"description", "date", "sender_code", "first_name"));

		// the parent's reply, appended to one of that parent's threads
		s.route("webservice/send_complaint", q -> {
			Map<String, String> account = s.first("account", "usercode", q.get("usercode"));
			if (account == null || s.first("complaint", "complaint_code", q.get("complaint_code"),
					"usercode", q.get("usercode")) == null) {
				return new JSONArray().put(new JSONObject().put("validation", "false"));
			}
			s.insert("complaint_message", "id", "complaint_code", q.get("complaint_code"), "sender_code", "1",
					"description", q.get("description"), "date", LocalDate.now().toString(),
					"first_name", account.get("first_name"));
			return new JSONArray().put(new JSONObject().put("validation", "true"));
		});

		s.route("webservice/send_feedback", q -> {
			String id = s.insert("feedback", "id", "usercode", q.get("usercode"), "feedback", q.get("feedback"));
			return new JSONObject().put("validation", "true").put("id", id);
		});
	}
}
