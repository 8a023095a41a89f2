package io.norveno;

final class PingConvertSurveyNestedAltRunnable implements Runnable {

    private final Norveno.PingResponseConverter converter;
    private final IE_Survey survey;

    private PingConvertSurveyNestedAltRunnable(Norveno.PingResponseConverter converter, IE_Survey survey) {
        this.converter = converter;
        this.survey = survey;
    }

    public static Runnable create(Norveno.PingResponseConverter converter, IE_Survey survey) {
        return new PingConvertSurveyNestedAltRunnable(converter, survey);
    }

    @Override
    public void run() {
        // Defers convertSurveyNestedAlt with the captured converter and survey.
        // PingConvertSurveyNestedAltRunnableB makes the identical call.
        Norveno.PingResponseConverter.convertSurveyNestedAlt(this.converter, this.survey);
    }
}
