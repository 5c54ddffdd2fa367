/*
 * Holds two static tables of pairs, one for media names and one for artist names, each pairing a
 * match string with a title string resource id.
 */
package com.gallavik.xdrop;

/**
 * Each title is stored as the decimal text of a resource id, so a reader must turn it back into an
 * int before loading the string; several recording names share one title.
 */
public abstract class MediaFilterConfig {
	// [NAME, Title]
	public static final String[][] mediaFilters = {
			{"/xdrop/music/", Integer.toString(R.string.app_name)},
			{"soundrecorder", Integer.toString(R.string.content_filter_recording)},
			{"phonerecorder", Integer.toString(R.string.content_filter_recording)},
			{"sound_record", Integer.toString(R.string.content_filter_recording)},
			{"phone_record", Integer.toString(R.string.content_filter_recording)},
			{"recordings", Integer.toString(R.string.content_filter_recording)},
	};
	// [NAME, Title]
	public static final String[][] artistFilters = {
			{"record_artist", Integer.toString(R.string.content_filter_record_artist)},
			{"<unknown>", Integer.toString(R.string.content_filter_other)}
	};
}
