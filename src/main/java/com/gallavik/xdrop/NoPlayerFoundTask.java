package com.gallavik.xdrop;

/** Main-thread note that no installed app can play the video. */
public class NoPlayerFoundTask extends ErrorCallback {

    public NoPlayerFoundTask() {
    }

    @Override
    public void onPostExecute(Exception e) {
        AppText.showMessage(AppContext.context, AppContext.context.getString(R.string.video_player_no_player));
    }
}
