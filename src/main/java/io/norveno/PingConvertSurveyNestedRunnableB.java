package io.norveno;

final class PingConvertSurveyNestedRunnableB implements Runnable {

    private final Norveno.PingResponseConverter converter;
    private final IE_Survey survey;

    private PingConvertSurveyNestedRunnableB(Norveno.PingResponseConverter converter, IE_Survey survey) {
        this.converter = converter;
        this.survey = survey;
    }

    public static Runnable create(Norveno.PingResponseConverter converter, IE_Survey survey) {
        return new PingConvertSurveyNestedRunnableB(converter, survey);
    }

    @Override
    public void run() {
        // Makes the same convertSurveyNested call as PingConvertSurveyNestedRunnable, so the two
        // classes behave identically.
        Norveno.PingResponseConverter.convertSurveyNested(this.converter, this.survey);
    }
}
