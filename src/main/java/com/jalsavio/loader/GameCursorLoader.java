package com.jalsavio.loader;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.support.v4.content.AsyncTaskLoader;
import android.text.TextUtils;
import android.util.Log;

import com.jalsavio.R;
import com.jalsavio.provider.GamePlayerSummaries;

/**
 * Builds a game list cursor from sourceCursor, one output row per source row, with each game's
 * players joined into one display string.
 */
public class GameCursorLoader extends AsyncTaskLoader<Cursor> {

    /**
     * Read from its first row on every load, since the source loader may hand the same, already
     * read cursor on again. This class never closes it and only drops the reference in onReset().
     */
    Cursor sourceCursor;
    /**
     * Last delivered result. It is closed when a different cursor replaces it, or in onReset().
     */
    Cursor currentCursor;

    /**
     * Создаёт Cursor loader на основе указанного (исходного) cursor, добавая строки со сведениями об игроках.
     *
     * @param context Ссылка на контекст, в котором используется Cursor loader.
     * @param sourceCursor Исходный cursor.
     */
    public GameCursorLoader(Context context, Cursor sourceCursor) {
        super(context);
        this.sourceCursor = sourceCursor;
    }

    /**
     * Задание загрузки данных из базы данных.
     */
    public Cursor loadInBackground() {

        // Column order here must match the value order passed to addRow below.
        final String[] gameSummaryProjection = new String[] { "_id", "game_uuid", "course_name", "game_started_at", "total_score", "total_par", "total_to_par", "player_names", "owner_in_game" };

        MatrixCursor gameMatrixCursor = new MatrixCursor(gameSummaryProjection);
        String playersString;
        String gameUuid;
        String courseName;

        try {

            // A closed or empty source gives an empty cursor with these columns, never null.
            if((sourceCursor.isClosed()) || (sourceCursor.getCount() < 1))
                return gameMatrixCursor;

            // Closing is checked before every read. If the source closes mid-row, the fields not
            // yet read stay null and the row is still added.
            sourceCursor.moveToPosition(-1);
            while(!sourceCursor.isClosed() && sourceCursor.moveToNext()) {

                // A NULL column stays null in the output row rather than becoming 0.
                Long gameId = null;
                if((!sourceCursor.isClosed()) && (!sourceCursor.isNull(sourceCursor.getColumnIndex("_id"))))
                    gameId = sourceCursor.getLong(sourceCursor.getColumnIndex("_id"));

                gameUuid = null;
                if((!sourceCursor.isClosed()) && (!sourceCursor.isNull(sourceCursor.getColumnIndex("game_uuid"))))
                    gameUuid = sourceCursor.getString(sourceCursor.getColumnIndex("game_uuid"));

                courseName = null;
                if((!sourceCursor.isClosed()) && (!sourceCursor.isNull(sourceCursor.getColumnIndex("course_name"))))
                    courseName = sourceCursor.getString(sourceCursor.getColumnIndex("course_name"));

                Long startedAt = null;
                if((!sourceCursor.isClosed()) && (!sourceCursor.isNull(sourceCursor.getColumnIndex("game_started_at"))))
                    startedAt = sourceCursor.getLong(sourceCursor.getColumnIndex("game_started_at"));

                Integer totalScore = null;
                if((!sourceCursor.isClosed()) && (!sourceCursor.isNull(sourceCursor.getColumnIndex("total_score"))))
                    totalScore = sourceCursor.getInt(sourceCursor.getColumnIndex("total_score"));

                Integer totalPar = null;
                if((!sourceCursor.isClosed()) && (!sourceCursor.isNull(sourceCursor.getColumnIndex("total_par"))))
                    totalPar = sourceCursor.getInt(sourceCursor.getColumnIndex("total_par"));

                Integer totalToPar = null;
                if((!sourceCursor.isClosed()) && (!sourceCursor.isNull(sourceCursor.getColumnIndex("total_to_par"))))
                    totalToPar = sourceCursor.getInt(sourceCursor.getColumnIndex("total_to_par"));

                // Owner rows sort first, so the owner's entry leads the list; the others follow
                // alphabetically.
                String[] projection = { "player_name", "owner" };
                String selection = "game_uuid = ?";
                String[] selectionArgs = { gameUuid };
                String sortOrder = "owner DESC, player_name ASC";
                Cursor cursor = getContext().getContentResolver().query(GamePlayerSummaries.contentUri, projection, selection, selectionArgs, sortOrder);

                playersString = "";
                Boolean isOwnerInGame = false;
                if (cursor != null) {
                    try {

                        // Starts at 1 so the last-but-one row gets " & " and earlier rows get ",
                        // ". With 3 rows: row 1 ", ", row 2 " & ", row 3 nothing, giving "You, A &
                        // B". With 2 rows: "You & A". With 1 row: no separator.
                        int index = 1;
                        int playersCount = cursor.getCount();
                        while (cursor.moveToNext()) {

                            String playerName = null;
                            Integer isOwner = 0;

                            if ((!cursor.isNull(cursor.getColumnIndex("player_name"))))
                                playerName = cursor.getString(cursor.getColumnIndex("player_name"));

                            if ((!cursor.isNull(cursor.getColumnIndex("owner"))))
                                isOwner = cursor.getInt(cursor.getColumnIndex("owner"));

                            String displayName = playerName;
                            // The owner is shown by the players_you string instead of a stored
                            // name, and sets owner_in_game.
                            if (isOwner == 1) {
                                isOwnerInGame = true;
                                displayName = getContext().getString(R.string.players_you);
                            }

                            if (index == playersCount - 1) {
                                displayName += " & ";
                            } else if (index < playersCount - 1) {
                                displayName += ", ";
                            }

                            // A non-owner row with an empty name is left out, but index still
                            // advances, so separators depend on the row count, not on the names
                            // shown.
                            if (!TextUtils.isEmpty(playerName) || isOwner == 1)
                                playersString += displayName;

                            index++;
                        }

                    } finally {
                        // The player cursor is closed even when reading it throws.
                        cursor.close();
                    }

                }

                gameMatrixCursor.addRow(new Object[]{
                                gameId,
                                gameUuid,
                                courseName,
                                startedAt,
                                totalScore,
                                totalPar,
                                totalToPar,
                                playersString,
                                isOwnerInGame ? 1 : 0
                        }
                );

            }
        } catch(Exception ex) {
            // Any exception ends the loop; rows added before it are still returned.
            Log.e("GameCursorLoader", ex.getMessage());
        }

        return gameMatrixCursor;
    }

    /**
     * Когда завершена загрузка в фоне, она передаётся в поток интерфейса.
     *
     * @param data Загруженные данные.
     */
    public void deliverResult(Cursor data) {

        // Проверка остановки загрузчика
        if(isReset()) {
            // When isReset() is true the result is closed here rather than kept.
            if (data != null) {
                data.close();
            }
            return;
        }

        // Stored before it is passed on; the old cursor is closed only after the new one has been
        // handed over.
        Cursor oldCursor = currentCursor;
        currentCursor = data;

        if(isStarted()) {
            super.deliverResult(data);
        }

        // Закрытие старых данных
        if((oldCursor != null) && (oldCursor != data) && (!oldCursor.isClosed())) {
            oldCursor.close();
        }

    }

    /**
     * Начинает асинхронную загрузку данных. Когда при этом фоновом выполнении loader завершается, firing вызывает метод
     * {@link #deliverResult}.
     */
    @Override
    protected void onStartLoading() {
        // A cached result is delivered again before any new load starts.
        if(currentCursor != null) {
            deliverResult(currentCursor);
        }

        // forceLoad() runs when takeContentChanged() is true or when nothing is cached yet.
        if((takeContentChanged()) || (currentCursor == null)) {
            forceLoad();
        }
    }

    /**
     * Пытается отменить текущую загрузку.
     */
    @Override
    protected void onStopLoading() {
        // Попытка отмены загрузки
        cancelLoad();
    }

    /**
     * Вызывается, когда данные Loader'а больше не доступны и уже освобождён.
     *
     * @param cursor Выпущенные данные.
     */
    public void onCanceled(Cursor cursor) {

        // Закрываем cursor
        if((cursor != null) && (!cursor.isClosed()))
            cursor.close();

    }

    /**
     * Loader полностью остановится.
     */
    @Override
    protected void onReset() {
        super.onReset();

        // Останавливаем загрузку
        onStopLoading();

        // Подтверждаем, что currentCursor закрыт
        if((currentCursor != null) && (!currentCursor.isClosed())) {
            currentCursor.close();
        }

        // Сбрасываем данные и cursor
        currentCursor = null;
        // Only the reference is dropped; the source cursor is not closed here.
        sourceCursor = null;

    }

}
