/*
 * Declares the Realm module for the main data model, so that a Realm configuration built with it
 * manages exactly the classes listed here. The list covers accounts, profiles, settings, workout
 * records with their sessions, geo points and time ranges, playlists, posts with comments, and
 * memos with attachments.
 */
package com.nortalia.android.realm;

import io.realm.annotations.RealmModule;

import app.data.model.UserAccount;
import app.data.model.GeoPoint;
import app.data.model.Checkpoint;
import app.data.model.RunActivity;
import app.data.model.Playlist;
import app.data.model.PlaylistItem;
import app.data.model.Album;
import app.data.model.SyncRecord;
import app.data.model.TimeRange;
import app.data.model.Viewport;
import app.data.model.Placement;
import app.data.model.WorkoutSession;
import app.data.model.Profile;
import app.data.model.Post;
import app.data.model.Comment;
import app.data.model.GeoPoint2;
import app.data.model.UserProfile;
import app.data.model.UserSettings;
import app.data.model.Memo;
import app.data.model.Attachment;
import app.data.model.Card;
import app.data.model.Folder;
import app.data.model.Mark;

/**
 * Each class must appear here to be part of this schema; LivestreamSettings is left to the admin
 * module.
 */
@RealmModule(classes = {UserAccount.class, GeoPoint.class, Checkpoint.class, RunActivity.class, Playlist.class, PlaylistItem.class, Album.class, SyncRecord.class, TimeRange.class, Viewport.class, Placement.class, WorkoutSession.class,
        Profile.class, Post.class, Comment.class, GeoPoint2.class, UserProfile.class, UserSettings.class,
        Memo.class, Attachment.class, Card.class, Folder.class, Mark.class})
public class Module {
}
