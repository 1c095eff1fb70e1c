/*
 * Builds a leaderboard list. searchItems reads which games count and where the board is, downloads
 * the board text over HTTP, turns each line into an Entry whose points add up only the counted
 * games, and returns the entries sorted by points descending, then by title. Each setting is
 * looked up first in the screen's parameters and then in the application config, so a screen can
 * override the global value. The items open no intent, and the screen title is the update note
 * setting.
 */
package com.dalralia.android.common.adl.ui.plugin.leaderboard;

import android.content.Context;
import android.content.Intent;

import com.dalralia.android.common.adl.Screen;
import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.adl.ui.plugin.tree.TreeItem;
import com.dalralia.android.common.adl.ui.plugin.tree.TreeProvider;
import com.dalralia.android.common.util.HttpUtil;
import com.dalralia.android.common.util.ServiceException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Show a leaderboard screen.
 */
public class LeaderboardPlugin implements TreeProvider {
    @Override
    public Intent createIntent(Screen properties, Context context, TreeItem item) {
        return null;
    }

    @Override
    public String getScreenTitle(Screen properties) {
        String text = null;
        if(properties != null) {
            text = properties.getParam("leaderboardupdatenote");
        }
        if(text == null) {
            text = AdlApplication.getInstance().getConfigProvider().getProperty("leaderboardupdatenote");
        }
        return text;
    }

    @Override
    public java.util.List<TreeItem> searchItems(Screen properties, String terms)
            throws ServiceException {
        String gameList = null;
        if(properties != null) {
            gameList = properties.getParam("allgames");
        }
        if(gameList == null) {
            gameList = AdlApplication.getInstance().getConfigProvider().getProperty("allgames");
        }
        // Comma-separated names, trimmed, so "quiz, chess" gives {quiz, chess}; with no setting
        // the set stays empty and every line is dropped, since no game can match.
        Set<String> allGames = new HashSet<String>();
        if(gameList != null) {
            String[] parts = gameList.split(",");
            for(String part : parts) {
                allGames.add(part.trim());
            }
        }


        String leaderboardUrl = null;
        if(properties != null) {
            leaderboardUrl = properties.getParam("leaderboard");
        }
        if(leaderboardUrl == null) {
            leaderboardUrl = AdlApplication.getInstance().getConfigProvider().getProperty("leaderboard");
        }

        // Without a board location there is nothing to fetch, so the search fails here rather than
        // at the HTTP call.
        if(leaderboardUrl == null) {
            throw new ServiceException("leaderboard property must be specified in the applet.");
        }

        String text = HttpUtil.getString(leaderboardUrl, null);

        java.util.List<Entry> entries = parseEntries(text, allGames);

        return sortEntries(entries);
    }

    /**
     * Splits on both '\n' and '\r', so a "\r\n" pair leaves an empty segment between them, which
     * the last < i and length checks skip; blank lines and lines parseEntry rejects are dropped
     * too.
     */
    private java.util.List<Entry> parseEntries(String text, Set<String> allGames) {
        java.util.List<Entry> entries = new ArrayList<Entry>();
        int last = 0;
        for(int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if(c == '\n' || c == '\r') {
                if(last < i) {
                    String line =
                            text.substring(last, i).trim();
                    if(line.length() > 0) {
                        Entry entry = parseEntry(line, allGames);
                        if(entry != null) {
                            entries.add(entry);
                        }
                    }
                }
                last = i + 1;
            }
        }
        // Picks up a final line that has no trailing newline.
        if(last < text.length()) {
            String line =
                    text.substring(last).trim();
            if(line.length() > 0) {
                Entry entry = parseEntry(line, allGames);
                if(entry != null) {
                    entries.add(entry);
                }
            }
        }
        return entries;
    }

    private java.util.List<TreeItem> sortEntries(java.util.List<Entry> entries) {
        Entry sortedEntries[] = entries.toArray(new Entry[entries.size()]);
        // Arrays.sort on objects is stable, so entries equal in points and title keep their
        // download order.
        Arrays.sort(sortedEntries, new EntryComparator(this));
        java.util.List<TreeItem> items = new ArrayList<TreeItem>();
        for(TreeItem item : sortedEntries) {
            items.add(item);
        }
        return items;
    }

    /**
     * Expects "x|title|player|game|points|game|points...", where field 0 is not read. Example with
     * counted games {quiz}: "7|Alice|bob@host|quiz|20|chess|5" gives title Alice, player bob and
     * 20 points.
     */
    private Entry parseEntry(String line, Set<String> allGames) {
        Entry entry = null;
        String[] parts = line.split("[|]");
        if(parts.length < 3) {
            return null;
        }
        String title = parts[1];
        String player = parts[2];
        int x = player.indexOf('@');
        if(x >= 0) {
            player = player.substring(0, x);
        }
        // -1 marks that no counted game was seen; the first match resets it to 0, so a player with
        // only uncounted games gets no entry, while one with a counted game whose score is not a
        // number still appears with 0.
        int pointTotal = -1;
        // Walks game/points pairs; stopping before length - 1 ignores a last game name with no
        // points after it.
        for(int i = 3; i < parts.length - 1; i += 2) {
            String gameName = parts[i];
            String points = parts[i + 1];

            if(allGames.contains(gameName)) {
                if(pointTotal == -1) {
                    pointTotal = 0;
                }
                try {
                    pointTotal += Integer.parseInt(points);
                } catch(NumberFormatException e) {
                    // Not a number, ignore it.
                }
            }
        }
        if(pointTotal != -1) {
            entry = new Entry(title, player, pointTotal);
        }
        return entry;
    }
}
