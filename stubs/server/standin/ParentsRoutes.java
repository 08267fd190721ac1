// Part of the stand-in school server (see SchoolServer): the parents' profile, attendance, timetable, homework, exam schedule, results and fee screens.
package standin;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class ParentsRoutes {

	static void register(SchoolServer s) {
		// ParentsAttendance: the child's days in the month asked (1-12)
		s.route("webservice/student_attendance", q -> {
			List<Map<String, String>> days = new ArrayList<>();
			for (Map<String, String> row : s.where("parents_attendance", "student_code", child(s, q, "student_code"))) {
				if (String.valueOf(LocalDate.parse(row.get("attendance_date")).getMonthValue()).equals(q.get("month"))) {
					days.add(row);
				}
			}
			return SchoolServer.vrows(days, "attendance_date", "attendance");
		});

		// ParentsTimetable: the periods of the child's standard on the weekday asked (1 Monday - 6 Saturday)
		s.route("webservice/get_time_table", q -> SchoolServer.vrows(
				s.where("parents_timetable", "standard_code", child(s, q, "standard_code"), "day_code", q.get("day_code")),
				"lecture", "staff_name", "subject_name", "time", "recess"));

		// ParentsHomework: the standard's homework on the date asked, sent as d-M-yyyy
		s.route("webservice/get_homework", q -> {
			List<Map<String, String>> found = new ArrayList<>();
			for (Map<String, String> row : s.where("parents_homework", "standard_code", q.get("standard_code"))) {
				if (LocalDate.parse(row.get("homework_date")).format(DateTimeFormatter.ofPattern("d-M-yyyy"))
						.equals(q.get("homework_date"))) {
					found.add(row);
				}
			}
			return SchoolServer.vrows(found, "homework_date", "homework");
		});

		s.route("webservice/exam_schedule", q -> SchoolServer.vrows(
				s.where("parents_exam_schedule", "standard_code", q.get("standardcode")),
				"exam_title", "subject_name", "exam_date", "exam_time"));

		s.route("webservice/get_student_result", q -> SchoolServer.vrows(
				s.where("parents_result", "student_yearly_code", q.get("student_yearly_code")),
				"subject_name", "fa1", "fa2", "fa3", "fa4", "sa1", "sa2"));

		// ParentsFeeStatus: one summary row of the child's fees, totals and dues computed per term
		s.route("webservice/fee_dt", q -> {
			Map<String, String> student = s.first("student", "parent_usercode", q.get("usercode"));
			Map<String, String> fee = student == null ? null
					: s.first("parents_fee", "student_code", student.get("student_code"));
			List<Map<String, String>> rows = new ArrayList<>();
			if (fee != null) {
				int fee1 = Integer.parseInt(fee.get("term_1_fee")), fee2 = Integer.parseInt(fee.get("term_2_fee"));
				int paid1 = Integer.parseInt(fee.get("term_1_paid")), paid2 = Integer.parseInt(fee.get("term_2_paid"));
				Map<String, String> row = new LinkedHashMap<>();
				row.put("student_name", student.get("first_name") + " " + student.get("sur_name"));
				row.put("grno", student.get("grno"));
				row.put("standard_name", s.first("standard", "standard_code", student.get("standard_code")).get("standard_name"));
				row.put("division_name", student.get("division_name"));
				row.put("total_fee", String.valueOf(fee1 + fee2));
				row.put("term_1_paid", String.valueOf(paid1));
				row.put("term_2_paid", String.valueOf(paid2));
				row.put("total_paid", String.valueOf(paid1 + paid2));
				row.put("term_1_due", String.valueOf(fee1 - paid1));
				row.put("term_2_due", String.valueOf(fee2 - paid2));
				row.put("balance", String.valueOf(fee1 + fee2 - paid1 - paid2));
				rows.add(row);
			}
			return SchoolServer.vrows(rows);
		});
	}

	/** A column of the child of the parent account whose usercode the request sends ("" when none). */
	static String child(SchoolServer s, Map<String, String> q, String column) {
		Map<String, String> student = s.first("student", "parent_usercode", q.get("usercode"));
		return student == null ? "" : student.get(column);
	}
}
