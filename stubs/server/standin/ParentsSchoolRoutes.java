// Part of the stand-in school server (see SchoolServer): the parents' syllabus, holiday, event, food menu, message and feedback screens.
package standin;

class ParentsSchoolRoutes {

	static void register(SchoolServer s) {
	}
}
