package io.norveno;

final class PingConvertSurveyRunnable implements Runnable {

    private final Norveno.PingResponseConverter converter;
    private final IE_Survey survey;

    private PingConvertSurveyRunnable(Norveno.PingResponseConverter converter, IE_Survey survey) {
        this.converter = converter;
        this.survey = survey;
    }

    public static Runnable create(Norveno.PingResponseConverter converter, IE_Survey survey) {
        return new PingConvertSurveyRunnable(converter, survey);
    }

    @Override
    public void run() {
        // Defers convertSurvey with the converter and survey captured at creation. Both references
        // are held until run.
        Norveno.PingResponseConverter.convertSurvey(this.converter, this.survey);
    }
}
