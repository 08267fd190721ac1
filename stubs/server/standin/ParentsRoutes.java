// Part of the stand-in school server (see SchoolServer): the parents' profile, attendance, timetable, homework, exam schedule, results and fee screens.
package standin;

class ParentsRoutes {

	static void register(SchoolServer s) {
	}
}
