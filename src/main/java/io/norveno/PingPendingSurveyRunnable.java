/*
 * Defers PingResponseConverter.showPendingSurvey behind a Runnable. The converter and an already
 * built IE_Survey are captured at creation, and run hands both to that static method.
 */
package io.norveno;

final class PingPendingSurveyRunnable implements Runnable {

    private final Norveno.PingResponseConverter converter;
    private final IE_Survey survey;

    private PingPendingSurveyRunnable(Norveno.PingResponseConverter converter, IE_Survey survey) {
        this.converter = converter;
        this.survey = survey;
    }

    /**
     * The constructor is private, so this factory is the only way to build one.
     */
    public static Runnable create(Norveno.PingResponseConverter converter, IE_Survey survey) {
        return new PingPendingSurveyRunnable(converter, survey);
    }

    @Override
    public void run() {
        Norveno.PingResponseConverter.showPendingSurvey(this.converter, this.survey);
    }
}
