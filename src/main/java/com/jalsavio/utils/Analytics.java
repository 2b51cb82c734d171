package com.jalsavio.utils;

import android.content.Context;
import android.util.Log;

import com.jalsavio.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;

/**
 * Static helper around one shared tracker. Every send only writes a debug log until initialize has
 * set both the context and the tracker.
 */
public class Analytics {

    private static final String tag = Analytics.class.getSimpleName();
    private static Tracker tracker = null;
    private static Context appContext = null;

    /**
     * Both are required because sendException builds its description from appContext as well as
     * sending through the tracker.
     */
    private static boolean isReady() {
        return (appContext != null) && (tracker != null);
    }

    /**
     * Отправить экранный вид, используя заданное имя экрана.
     *
     * @param screenName Имя экрана для отправки экрана.
     */
    public static void sendScreenView(String screenName) {

        if(isReady()) {

            tracker.setScreenName(screenName);
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
            Log.d(tag, "Screen view sent: " + screenName);

        } else {
            Log.d(tag, "Screen view not sent (analytics disabled or not ready");
        }

    }

    /**
     * Переслать аналитическое событие. Категория + действие - это обязательная информация. Названия события, значения и
     * пользовательские данные могут быть добавлены в любой комбинации (все или ни одного). Если тип добавочной информации
     * требует измерения или метрики, их значение не должно быть null, иначе событие не отправляется.
     *
     * @param eventCategory Категория события (обязательно).
     * @param eventAction Действия события (обязательно).
     * @param eventLabel Название события (необязательно).
     * @param eventValue Значение события (необязательно).
     * @param customDataType Тип добавочной информация (необязательно).
     * @param customDimensionIndex Индекс измерения (необязательно).
     * @param customDimension Данные измерения (необязательно).
     * @param customMetricIndex Индекс метрики (необязательно).
     * @param customMetric Метрические данные (необязательно).
     */
    public static void sendEventWithCustomData(String eventCategory, String eventAction, String eventLabel, long eventValue, CustomDataType customDataType, Integer customDimensionIndex, String customDimension, Integer customMetricIndex, Float customMetric) {

        // Проверка данных аналитики
        if(((customDataType == CustomDataType.DIMENSION) || (customDataType == CustomDataType.BOTH)) && (customDimension == null)) {
            // A DIMENSION or BOTH event without a dimension value is never sent.
            Log.e(tag, "Custom dimension value cannot be null!");
            return;
        }

        // A METRIC or BOTH event without a metric value is never sent.
        if(((customDataType == CustomDataType.METRIC) || (customDataType == CustomDataType.BOTH)) && (customMetric == null)) {
            Log.e(tag, "Custom metric value cannot be null!");
            return;
        }

        // A null customDataType passes both checks and sends a plain event with no custom data.
        if(isReady()) {

            // Построение нового события
           HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();

            // Установка пользовательских измерений или метрик
            if((customDataType == CustomDataType.DIMENSION) || (customDataType == CustomDataType.BOTH))
                eventBuilder.setCustomDimension(customDimensionIndex, customDimension);

            if((customDataType == CustomDataType.METRIC) || (customDataType == CustomDataType.BOTH))
                eventBuilder.setCustomMetric(customMetricIndex, customMetric);

            // Отправка события
            tracker.send(eventBuilder.setCategory(eventCategory).setAction(eventAction).setLabel(eventLabel).setValue(eventValue).build());
            // Event fields, including the label and custom values, are written to the debug log
            // after sending.
            Log.d(tag, "Event sent:");
            Log.d(tag, "\tCategory: " + eventCategory);
            Log.d(tag, "\tAction: " + eventAction);
            Log.d(tag, "\tLabel: " + eventLabel);
            Log.d(tag, "\tValue: " + eventValue);

            if((customDataType == CustomDataType.DIMENSION) || (customDataType == CustomDataType.BOTH)) {
                Log.d(tag, "\tCustom dimension index: " + customDimensionIndex);
                Log.d(tag, "\tCustom dimension value: " + customDimension);
            }

            if((customDataType == CustomDataType.METRIC) || (customDataType == CustomDataType.BOTH)) {
                Log.d(tag, "\tCustom metric index: " + customMetricIndex);
                Log.d(tag, "\tCustom metric value: " + customMetric);
            }

        } else {
            Log.d(tag, "Analytics event not sent (analytics disabled or not ready");
        }

    }

    /**
     * Переслать аналитические события. Категория + действие - это обязательная информация. Названия событий и значения могут быть добавлены
     * в любой комбинации (все или ни одной), но пользовательские данные не будут включены.
     *
     * @param eventCategory Категория события (обязательно).
     * @param eventAction Действие события (обязательно).
     * @param eventLabel Название события (необязательно).
     * @param eventValue Значение события (необязательно).
     */
    public static void sendEvent(String eventCategory, String eventAction, String eventLabel, long eventValue) {
        // A null type means no custom data is attached.
        sendEventWithCustomData(eventCategory, eventAction, eventLabel, eventValue, null, null, null, null, null);
    }

    /**
     * Переслать аналитические события. Категория + действие - это обязательная информация. Названия событий и значения
     * могут быть добавлены в любой комбинации (все или ни одной), но пользовательские данные будут включены.
     *
     * @param eventCategory Категория события (обязательно).
     * @param eventAction Действие события (обязательно).
     * @param eventLabel Название события (необязательно).
     * @param eventValue Значение события (необязательно).
     * @param customDimensionIndex Индекс измерения (необязательно).
     * @param customDimension Данные измерения (необязательно).
     */
    @SuppressWarnings("unused")
    public static void sendDimensionEvent(String eventCategory, String eventAction, String eventLabel, long eventValue, int customDimensionIndex, String customDimension) {
        // The index is boxed and never null here; a null customDimension still drops the whole
        // event.
        sendEventWithCustomData(eventCategory, eventAction, eventLabel, eventValue, CustomDataType.DIMENSION, customDimensionIndex, customDimension, null, null);
    }

    /**
     * Переслать аналитические события. Категория + действие - это обязательная информация. Названия событий и значения
     * могут быть добавлены в любой комбинации (все или ни одной), но пользовательские данные будут включены.
     *
     * @param eventCategory Категория события (обязательно).
     * @param eventAction Действие события (обязательно).
     * @param eventLabel Название события (необязательно).
     * @param eventValue Значение события (необязательно).
     * @param customMetricIndex Индекс метрики (необязательно)
     * @param customMetric Данные метрики (обязательно).
     */
    @SuppressWarnings("unused")
    public static void sendMetricEvent(String eventCategory, String eventAction, String eventLabel, long eventValue, int customMetricIndex, float customMetric) {
        // The float metric is boxed and never null, so the metric check always passes for this
        // call.
        sendEventWithCustomData(eventCategory, eventAction, eventLabel, eventValue, CustomDataType.METRIC, null, null, customMetricIndex, customMetric);
    }

    /**
     * Переслать аналитические события. Категория + действие - это обязательная информация. Названия событий и значения
     * могут быть добавлены в любой комбинации (все или ни одной), но пользовательские данные будут включены.
     *
     * @param eventCategory Категория события (обязательно).
     * @param eventAction Действие события (обязательно).
     * @param eventLabel Название события (необязательно).
     * @param eventValue Значение события (необязательно).
     * @param customDimensionIndex Индекс измерения (необязательно).
     * @param customDimension Данные измерения (необязательно).
     * @param customMetricIndex Индекс метрики (необязательно).
     * @param customMetric Данные метрики (обязательно).
     */
    @SuppressWarnings("unused")
    public static void sendDimensionAndMetricEvent(String eventCategory, String eventAction, String eventLabel, long eventValue, int customDimensionIndex, String customDimension, int customMetricIndex, float customMetric) {
        // Only a null customDimension can stop this event; the metric is always non-null.
        sendEventWithCustomData(eventCategory, eventAction, eventLabel, eventValue, CustomDataType.BOTH, customDimensionIndex, customDimension, customMetricIndex, customMetric);
    }

    /**
     * Отправить аналитические хронометрические данные.
     *
     * @param category Название категории для переслания данных.
     * @param value Значение переменной для отсылки.
     * @param name Название переменной для отсылки (необязательно).
     * @param label Метка данных.
     */
    public static void sendTiming(String category, long value, String name, String label) {

        if (isReady()) {

            tracker.send(new HitBuilders.TimingBuilder().setCategory(category).setValue(value).setVariable(name).setLabel(label).build());
            Log.d(tag, "User timing sent:");
            Log.d(tag, "\tCategory: " + category);
            Log.d(tag, "\tValue: " + value);
            Log.d(tag, "\tName: " + name);
            Log.d(tag, "\tLabel: " + label);

        } else {
            Log.d(tag, "Analytics user timing not sent (analytics disabled or not ready");
        }

    }

    /**
     * Отправка аналитической исключительной ситуации, используя данное исключение описания и фатальный флаг.
     *
     * @param threadName Имя потока, в котором возникло исключение.
     * @param t Исключение.
     * @param isFatal Флаг, чтобы признать если исключительная ситуация была поймана или если это спровоцировало
     *                принудительную закрытость.
     */
    public static void sendException(String threadName, Throwable t, boolean isFatal) {

        if (isReady()) {

            // appContext is needed here, which is why isReady also requires it.
            String exceptionDescription = new StandardExceptionParser(appContext, null).getDescription(threadName, t);
            tracker.send(new HitBuilders.ExceptionBuilder().setDescription(exceptionDescription).setFatal(isFatal).build());
            Log.d(tag, "Exception sent:");
            Log.d(tag, "\tDescription: " + exceptionDescription);
            Log.d(tag, "\tIs fatal: " + isFatal);

        } else {
            Log.d(tag, "Analytics exception not sent (analytics disabled or not ready");
        }

    }

    /**
     * Запоминает контекст и один раз создаёт трекер Google Analytics (синхронизировано).
     */
    public static synchronized void initialize(Context context) {

        // The context is replaced on every call, but the tracker is built only on the first call
        // and is not rebuilt for a later context. The method is synchronized so two concurrent
        // first calls cannot create two trackers.
        appContext = context;

        // Tracker settings come from the analytics_release_config XML resource.
        if (tracker == null)
            tracker = GoogleAnalytics.getInstance(context).newTracker(R.xml.analytics_release_config);

    }

}
