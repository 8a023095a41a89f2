package io.norveno;

final class PingConvertSurveyNestedRunnable implements Runnable {

    private final Norveno.PingResponseConverter converter;
    private final IE_Survey survey;

    private PingConvertSurveyNestedRunnable(Norveno.PingResponseConverter converter, IE_Survey survey) {
        this.converter = converter;
        this.survey = survey;
    }

    public static Runnable create(Norveno.PingResponseConverter converter, IE_Survey survey) {
        return new PingConvertSurveyNestedRunnable(converter, survey);
    }

    @Override
    public void run() {
        // Defers convertSurveyNested with the captured converter and survey.
        // PingConvertSurveyNestedRunnableB makes the same call.
        Norveno.PingResponseConverter.convertSurveyNested(this.converter, this.survey);
    }
}
