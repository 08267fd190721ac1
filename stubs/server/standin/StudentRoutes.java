// Part of the stand-in school server (see SchoolServer): the students' screens, and the feedback,
// subject and progress requests that other users' screens send too.
package standin;

import org.json.JSONObject;

class StudentRoutes {

	static void register(SchoolServer s) {
		// AdminFeedback, TeacherFeedback and StudentFeedback
		s.route("jaxrs/feedback/saveData", q -> {
			String n = s.insert("feedback", "id", "usercode", q.get("usercode"), "feedback", q.get("details"));
			return new JSONObject().put("validation", "true").put("n", n);
		});

		s.route("jaxrs/subject/getSubjectByStudentCode", q -> {
			java.util.Map<String, String> student = s.first("student", "student_code", q.get("student_code"));
			String standard = student == null ? "" : student.get("standard_code");
			return SchoolServer.rows(s.where("subject", "standard_code", standard), "subject_code", "subject_name");
		});

		s.route("jaxrs/student/ProgressReport", q -> SchoolServer.rows(
				s.where("progress", "student_code", q.get("student_code"), "subject_code", q.get("subject_code")),
				"id", "srno", "date", "total_marks", "obtain_marks"));
	}
}
