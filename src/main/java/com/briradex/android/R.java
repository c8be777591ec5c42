package com.briradex.android;

public final class R {
	private R() {
	}

	public static final class drawable {
		public static int ic_launcher = 2131165303;

		public static int ic_notif_chat_lg = 2131165304;

		public static int ic_notif_chat_sm = 2131165305;

		public static int ic_notif_liked_sm = 2131165306;

		private drawable() {
		}
	}

	public static final class id {
		public static int fragment_container = 2131230814;

		public static int relLayout = 2131230851;

		private id() {
		}
	}

	public static final class layout {
		public static int main = 2131427362;

		private layout() {
		}
	}

	public static final class mipmap {
		public static int ic_launcher = 2131492864;

		public static int ic_launcher_foreground = 2131492865;

		private mipmap() {
		}
	}

	public static final class string {
		public static int action_settings = 2131623963;

		public static int api_key = 2131623965;

		public static int app_id = 2131623966;

		public static int app_name = 2131623967;

		public static int cancelled = 2131623975;

		public static int clear_screen = 2131623976;

		public static int connect = 2131623995;

		public static int connect_dialog_server_address = 2131623996;

		public static int connect_dialog_server_port = 2131623997;

		public static int connected = 2131623998;

		public static int connecting = 2131623999;

		public static int connection_error = 2131624000;

		public static int connection_lost = 2131624001;

		public static int default_web_client_id = 2131624003;

		public static int dialog_no = 2131624004;

		public static int dialog_yes = 2131624005;

		public static int disconnect = 2131624006;

		public static int disconnected = 2131624007;

		public static int error = 2131624008;

		public static int example_lobby = 2131624009;

		public static int example_zone = 2131624010;

		public static int exception = 2131624011;

		public static int firebase_ad_app_id = 2131624016;

		public static int firebase_database_url = 2131624017;

		public static int first_launch = 2131624018;

		public static int gcm_defaultSenderId = 2131624019;

		public static int google_api_key = 2131624020;

		public static int google_app_id = 2131624021;

		public static int google_crash_reporting_api_key = 2131624022;

		public static int google_storage_bucket = 2131624023;

		public static int hello_user = 2131624024;

		public static int hint_server_address = 2131624025;

		public static int hint_server_port = 2131624026;

		public static int intent_msg_action = 2131624027;

		public static int intent_msg_category = 2131624028;

		public static int introduction = 2131624029;

		public static int joined_to_room = 2131624030;

		public static int json_data_consolidation_key = 2131624031;

		public static int json_data_msg_key = 2131624032;

		public static int json_data_time_key = 2131624033;

		public static int lines_of_message_count = 2131624034;

		public static int log_2points = 2131624035;

		public static int logged_into = 2131624036;

		public static int menu_settings = 2131624037;

		public static int no_friends_selected = 2131624041;

		public static int no_place_selected = 2131624042;

		public static int notification_number = 2131624043;

		public static int num_of_missed_messages = 2131624047;

		public static int ok = 2131624055;

		public static int permission_not_granted = 2131624056;

		public static int photo_post = 2131624057;

		public static int pick_seattle_place = 2131624058;

		public static int preferences = 2131624059;

		public static int project_id = 2131624060;

		public static int project_number = 2131624061;

		public static int status = 2131624070;

		public static int status_update = 2131624072;

		public static int success = 2131624073;

		public static int successfully_posted_post = 2131624074;

		public static int test = 2131624075;

		public static int title_activity_main = 2131624076;

		public static int use_bluebox = 2131624077;

		public static int welcome = 2131624079;

		public static int you_picked = 2131624080;

		private string() {
		}
	}

	public static final class xml {
		public static int consolidated_tracker = 2131820545;

		public static int fbconversion_tracker = 2131820546;

		private xml() {
		}
	}
}
