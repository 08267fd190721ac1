// Part of the stand-in school server (see SchoolServer): the teachers' screens.
package standin;

class TeacherRoutes {

	static void register(SchoolServer s) {
	}
}
