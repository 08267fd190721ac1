// Part of the stand-in school server (see SchoolServer): the students' screens, and the feedback,
// subject and progress requests that other users' screens send too.
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class StudentRoutes {

	static void register(SchoolServer s) {
		// AdminFeedback, TeacherFeedback and StudentFeedback
		s.route("jaxrs/feedback/saveData", q -> {
			String n = s.insert("feedback", "id", "usercode", q.get("usercode"), "feedback", q.get("details"));
			return new JSONObject().put("validation", "true").put("n", n);
		});

		s.route("jaxrs/subject/getSubjectByStudentCode", q -> {
			Map<String, String> student = s.first("student", "student_code", q.get("student_code"));
			String standard = student == null ? "" : student.get("standard_code");
			return SchoolServer.rows(s.where("subject", "standard_code", standard), "subject_code", "subject_name");
		});

		s.route("jaxrs/student/ProgressReport", q -> SchoolServer.rows(
				s.where("progress", "student_code", q.get("student_code"), "subject_code", q.get("subject_code")),
				"id", "srno", "date", "total_marks", "obtain_marks"));

		s.route("jaxrs/attendance", q -> numbered(s.where("attendance_summary", "student_code", q.get("student_code")),
				"srno", "Month", "Total_Present", "Total_Absent"));

		// month 0 ("Select Month") or a year that is no number stands for any
		s.route("jaxrs/events/getDetails", q -> {
			JSONArray out = new JSONArray();
			for (Map<String, String> e : s.table("event_schedule")) {
				String[] ymd = e.get("event_dt").split("[- ]");
				if ((q.get("month").equals("0") || Integer.parseInt(ymd[1]) == Integer.parseInt(q.get("month")))
						&& (!q.get("year").matches("\\d+") || ymd[0].equals(q.get("year")))) {
					out.put(SchoolServer.object(e, "event_dt", "event_name"));
				}
			}
			return out;
		});

		s.route("jaxrs/examination_schedule/getExamSchedule", q -> {
			JSONArray out = new JSONArray();
			for (Map<String, String> e : s.where("exam_schedule", "standard_code", standard(s, q.get("student_code")))) {
				out.put(SchoolServer.object(e, "examination_code", "subject_code", "examination_date",
						"examination_fromtime", "examination_totime", "examination_name")
						.put("subject_name", s.first("subject", "subject_code", e.get("subject_code")).get("subject_name")));
			}
			return out;
		});

		// the payments, each with the year's totals (the app reads them from the last row)
		s.route("jaxrs/fees1/getStudentFeeDetails", q -> {
			List<Map<String, String>> paid = s.where("fee_payment", "student_code", q.get("student_code"));
			BigDecimal total = BigDecimal.ZERO;
			for (Map<String, String> p : paid) {
				total = total.add(new BigDecimal(p.get("paid")));
			}
			Map<String, String> fee = s.first("student_fee", "student_code", q.get("student_code"));
			JSONArray out = numbered(paid, "srno", "date", "paid");
			for (int i = 0; i < out.length(); i++) {
				out.getJSONObject(i).put("Total_Paid_Amount", total.toPlainString())
						.put("Total_Fee", fee.get("Total_Fee")).put("Discount", fee.get("Discount"))
						.put("Discount_Per", fee.get("Discount_Per"));
			}
			return out;
		});

		s.route("jaxrs/student/StudentHealthReport", q -> numbered(
				s.where("health", "student_code", q.get("student_code")), "srno", "date", "Height", "weight", "HB"));

		// for students of the standard of the student's year record, or of every standard
		s.route("jaxrs/Notification", q -> {
			Map<String, String> student = s.first("student", "student_yearly_code", q.get("student_yearly_code"));
			List<Map<String, String>> found = new ArrayList<>();
			for (Map<String, String> n : s.where("notification", "student", "1")) {
				if (n.get("standard_code").isEmpty()
						|| student != null && n.get("standard_code").equals(student.get("standard_code"))) {
					found.add(n);
				}
			}
			return SchoolServer.rows(found, "Date", "Title", "Desc");
		});
	}

	static String standard(SchoolServer s, String studentCode) {
		Map<String, String> student = s.first("student", "student_code", studentCode);
		return student == null ? "" : student.get("standard_code");
	}

	/** The rows with the fields named, numbered 1, 2, ... in the first field. */
	static JSONArray numbered(List<Map<String, String>> rows, String... fields) throws Exception {
		JSONArray out = new JSONArray();
		for (int i = 0; i < rows.size(); i++) {
			out.put(SchoolServer.object(rows.get(i), fields).put(fields[0], String.valueOf(i + 1)));
		}
		return out;
	}
}
