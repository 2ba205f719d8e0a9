package dordelin.alldict.com.base.util;

import app.model.Lesson;

public class ExerciseUtils {
    /**
     * Listening lessons play the word, so they need its audio.
     */
    public static boolean needsAudio(Lesson.LessonType lessonType) {
        return lessonType.name().startsWith("LISTEN");
    }
}
