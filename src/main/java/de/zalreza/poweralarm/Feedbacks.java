package de.zalreza.poweralarm;

import java.util.ArrayList;

/**
 * One named block of feedback results of an event, one FeedbackData per answer.
 */
public class Feedbacks
{
    private String _name = "";

    public ArrayList<FeedbackData> _feedbackdata = new ArrayList<FeedbackData>();

    public String get_name()
    {
        return this._name;
    }

    public void set_name(String name)
    {
        this._name = name;
    }

    /**
     * Sets each answer's share of all answers as a fraction from 0 to 1; with no answers at all
     * every share is 0.
     */
    public void calculate_prozent()
    {
        double sum = 0;
        for (FeedbackData data : this._feedbackdata)
        {
            sum += data.get_count();
        }
        // Dividing by 1 when there are no answers keeps 0/0 from giving NaN. Counts 3 and 1 give
        // 0.75 and 0.25.
        if (sum == 0.0) sum = 1.0;
        for (FeedbackData data : this._feedbackdata)
        {
            data.set_count_prozent(data.get_count() / sum);
        }
    }
}
