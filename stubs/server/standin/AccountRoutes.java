// Part of the stand-in school server (see SchoolServer): sign-ins, password change and the
// students linked to a login.
package standin;

import org.json.JSONObject;

import java.util.Map;

class AccountRoutes {

	static void register(SchoolServer s) {
		// PHP sign-in (LoginNew): parent accounts only, answered with the first child's profile
		s.route("webservice/login", q -> {
			Map<String, String> account = s.first("account", "username", q.get("username"),
					"password", q.get("password"), "user_type_id", "4");
			if (account == null) {
				return new JSONObject().put("validation", "false");
			}
			Map<String, String> child = s.first("student", "parent_usercode", account.get("usercode"));
			JSONObject o = SchoolServer.object(account, "usercode", "user_type_id", "pass_change_req");
			copy(o, child, "standard_code", "student_yearly_code", "grno", "division_name", "boarding",
					"first_name", "middle_name", "sur_name", "birthdt", "gender", "bloodgrop", "birth_place",
					"student_photo");
			copy(o, s.first("standard", "standard_code", child.get("standard_code")), "standard_name");
			copy(o, s.first("parent", "usercode", account.get("usercode")), "city_name", "state_name", "address",
					"father_name", "father_mobile_no", "father_phone_no", "father_email", "mother_name",
					"mother_first_name", "mother_last_name", "mother_mobile_no", "mother_phone_no",
					"father_photo", "mother_photo");
			return o.put("validation", "true");
		});

		// jaxrs sign-in (Login): admin, teacher and student accounts
		s.route("jaxrs/user", q -> {
			Map<String, String> account = s.first("account", "username", q.get("username"),
					"password", q.get("password"));
			if (account != null && account.get("user_type_id").equals("4")) {
				account = null;
			}
			// a refused sign-in still carries every key, empty, as the app reads them all
			JSONObject o = new JSONObject().put("validation", account == null ? "false" : "true");
			copy(o, account, "usercode", "user_type_id", "username", "first_name", "last_name", "email", "mobile",
					"status", "idcode", "standard_code");
			Map<String, String> student = account != null && account.get("user_type_id").equals("3")
					? s.first("student", "student_code", account.get("idcode")) : null;
			o.put("endcode", o.get("usercode"));
			o.put("current_standard", o.get("standard_code"));
			o.put("student_yearly_code", student == null ? "" : student.get("student_yearly_code"));
			o.put("account_year_code", account == null ? "" : s.table("year").get(0).get("account_year_code"));
			return o;
		});

		s.route("webservice/change_pass", q -> {
			Map<String, String> account = s.first("account", "usercode", q.get("usercode"),
					"password", q.get("oldpass"));
			if (account == null || q.get("newpass") == null || q.get("newpass").isEmpty()) {
				return new JSONObject().put("validation", "false");
			}
			account.put("password", q.get("newpass"));
			account.put("pass_change_req", "false");
			return new JSONObject().put("validation", "true");
		});

		// the children of the parent account that signs in with these credentials
		s.route("jaxrs/student/studentList", q -> {
			Map<String, String> account = s.first("account", "username", q.get("username"),
					"password", q.get("password"));
			String usercode = account == null ? "" : account.get("usercode");
			return SchoolServer.rows(s.where("student", "parent_usercode", usercode), "student_code", "first_name");
		});
	}

	static void copy(JSONObject o, Map<String, String> row, String... fields) throws Exception {
		for (String f : fields) {
			o.put(f, row == null || row.get(f) == null ? "" : row.get(f));
		}
	}
}
