// Part of the stand-in school server (see SchoolServer): the teachers' screens.
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

class TeacherRoutes {

	static void register(SchoolServer s) {
		// the standards the staff member teaches (TeacherAttendance, TeacherExam, TeacherHealth)
		s.route("jaxrs/standard/getStandard", q -> {
			JSONArray out = new JSONArray();
			for (Map<String, String> taught : s.where("staff_standard", "staff_code", q.get("staff_code"))) {
				out.put(SchoolServer.object(s.first("standard", "standard_code", taught.get("standard_code")),
						"standard_code", "standard_name"));
			}
			return out;
		});

		s.route("jaxrs/standard/getStandardStrength", q -> new JSONArray().put(new JSONObject()
				.put("strength", String.valueOf(s.where("student", "standard_code", q.get("current_standard")).size()))));

		s.route("jaxrs/standard/getSubjectOfStandard", q -> SchoolServer.rows(
				s.where("subject", "standard_code", q.get("standard_code")), "subject_code", "subject_name"));

		s.route("jaxrs/standard/getStudentListOfStandard", q -> {
			JSONArray out = new JSONArray();
			for (Map<String, String> st : s.where("student", "standard_code", q.get("current_standard"))) {
				out.put(SchoolServer.object(st, "grno", "student_code").put("srno", String.valueOf(out.length() + 1))
						.put("student_name", st.get("first_name") + " " + st.get("sur_name")));
			}
			return out;
		});

		// a surprise test of a subject of that standard, with a date and marks; "inserted" is its code or "0"
		s.route("jaxrs/surprise_test/saveData", q -> {
			String name = q.get("surprise_test_name"), date = q.get("surprise_test_date");
			boolean ok = s.first("subject", "subject_code", q.get("subject_code"),
					"standard_code", q.get("standard_code")) != null
					&& ("Quiz".equals(name) || "Test".equals(name))
					&& q.getOrDefault("total_mark", "").matches("[1-9][0-9]*")
					&& date != null && date.matches("\\d{4}/\\d{1,2}/\\d{1,2}");
			return new JSONObject().put("inserted", !ok ? "0" : s.insert("surprise_test", "surprise_test_code",
					"surprise_test_name", name, "subject_code", q.get("subject_code"),
					"standard_code", q.get("standard_code"), "total_mark", q.get("total_mark"),
					"surprise_test_date", date, "account_year_code", q.get("account_year_code"),
					"staff_code", q.get("staff_code")));
		});

		// a health record of a student (TeacherHealth's dialog), which StudentHealth then lists
		s.route("jaxrs/student_information/saveData", q -> {
			if (s.first("student", "student_code", q.get("student_code")) == null
					|| q.getOrDefault("height", "").isEmpty()) {
				return new JSONObject().put("validation", "false");
			}
			String n = s.insert("health", "id", "student_code", q.get("student_code"),
					"usercode", q.get("usercode"), "date", java.time.LocalDate.now().toString(),
					"Height", q.get("height"), "weight", q.get("weight"), "HB", q.get("HB"));
			return new JSONObject().put("validation", "true").put("n", n);
		});

		s.route("webservice/get_notification", q -> SchoolServer.vrows(
				s.where("circular", "usercode", q.get("usercode")), "sr_no", "date", "title", "desc"));
	}
}
