// Part of the stand-in school server (see SchoolServer): the hostel screens and the photo albums.
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class BoardingRoutes {

	static void register(SchoolServer s) {
		s.route("webservice/get_exeat_boarder", q -> SchoolServer.vrows(s.table("hostel_exeat"), "date", "description"));

		s.route("webservice/get_hostel_food_menu", q -> SchoolServer.vrows(s.table("hostel_food_menu"),
				"date", "day", "lunch", "dinner"));

		// ParentsActivityList: every album with the name of its category
		s.route("webservice/all_event", q -> {
			List<Map<String, String>> albums = new ArrayList<>();
			for (Map<String, String> event : s.table("event")) {
				Map<String, String> album = new LinkedHashMap<>(event);
				Map<String, String> type = s.first("event_type", "event_type", event.get("event_type"));
				album.put("name", type == null ? "" : type.get("name"));
				albums.add(album);
			}
			return SchoolServer.vrows(albums, "cover_img", "event_dt", "event_name", "event_code", "event_type", "name");
		});

		// AlbumImageGrid
		s.route("webservice/get_photoalbum", q -> SchoolServer.vrows(s.table("event"),
				"cover_img", "event_dt", "event_name", "event_code"));

		// ImageGrid2: the photos of one album, each row with the album's name
		s.route("webservice/get_album_photos", q -> {
			Map<String, String> event = s.first("event", "event_code", q.get("event_code"));
			List<Map<String, String>> photos = new ArrayList<>();
			for (Map<String, String> row : s.where("event_photo", "event_code", q.get("event_code"))) {
				Map<String, String> photo = new LinkedHashMap<>(row);
				photo.put("event_name", event == null ? "" : event.get("event_name"));
				photos.add(photo);
			}
			return SchoolServer.vrows(photos, "event_name", "photo");
		});
	}
}
