/*
 * Declares the journey store's two DAOs for the concrete database to supply. Each instance gets a
 * single-thread executor, so work submitted to it runs one task at a time in submission order.
 */
package com.talvolia.journeys.db;

import androidx.room.RoomDatabase;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.journey.store.JourneyDao;
import app.journey.store.JourneyPointDao;

/**
 * The journeys' local store: a Room database of journeys (JourneyEntity) and their stops and route
 * points (JourneyPointEntity). One instance is shared (instance, created under lock), and its
 * writes run one after another on its executor. Room.databaseBuilder finds JourneyDB_Impl by name.
 */
public abstract class JourneyDB extends RoomDatabase {

    public static final Object lock = new Object();
    public static JourneyDB instance;

    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    public abstract JourneyDao journeyDao();

    public abstract JourneyPointDao journeyPointDao();
}
