package com.gallavik.xdrop;

/** One question of the help list (HelpListActivity): its key (e.g. "qa_crash") and its shown text. */
public class HelpItem {

    /** Key of the question, as the help list's map uses it. */
    public final String id;
    /** Text of the question as the list shows it. */
    public final String title;

    public HelpItem(String id, String title) {
        this.id = id;
        this.title = title;
    }

    @Override
    public String toString() {
        return title;
    }
}
