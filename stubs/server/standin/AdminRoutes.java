// Part of the stand-in school server (see SchoolServer): the admins' screens.
package standin;

class AdminRoutes {

	static void register(SchoolServer s) {
	}
}
