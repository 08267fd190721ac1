// Part of the stand-in school server (see SchoolServer): the hostel screens and the photo albums.
package standin;

class BoardingRoutes {

	static void register(SchoolServer s) {
	}
}
