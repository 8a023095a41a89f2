package io.norveno;

final class PingConvertSurveyNestedAltRunnableB implements Runnable {

    private final Norveno.PingResponseConverter converter;
    private final IE_Survey survey;

    private PingConvertSurveyNestedAltRunnableB(Norveno.PingResponseConverter converter, IE_Survey survey) {
        this.converter = converter;
        this.survey = survey;
    }

    public static Runnable create(Norveno.PingResponseConverter converter, IE_Survey survey) {
        return new PingConvertSurveyNestedAltRunnableB(converter, survey);
    }

    @Override
    public void run() {
        // Identical to PingConvertSurveyNestedAltRunnable: it calls convertSurveyNestedAlt with
        // the converter and survey captured at creation.
        Norveno.PingResponseConverter.convertSurveyNestedAlt(this.converter, this.survey);
    }
}
