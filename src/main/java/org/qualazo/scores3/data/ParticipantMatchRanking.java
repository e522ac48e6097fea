/*
 * One participant's line in a match standings table: played, won, drawn and lost counts, points,
 * scored and conceded totals, position and avatar. compareTo sorts a list best-first, and equals
 * compares standings only.
 */
package org.qualazo.scores3.data;

import com.android.dataframework.Entity;

public class ParticipantMatchRanking implements Comparable<ParticipantMatchRanking> {
	public Entity participant;
	public String name;
	public int playedMatch;
	public double points;
	public int winMatch;
	public int nullMatch;
	public int lostMatch;
	public int forPoints;
	public int againstPoints;
	public int diffPoints;
	public int position;
	public int avatarId;
	/**
	 * Participants with no played match sort after all others and tie among themselves. Otherwise
	 * higher points come first, then higher diffPoints, then higher forPoints. Example: 7 points
	 * ranks before 5, and with equal points a +3 difference ranks before +1.
	 */
	@Override
	public int compareTo(ParticipantMatchRanking another) {
		if (playedMatch == 0 && another.playedMatch == 0)
			return 0;
		if (playedMatch != 0 && another.playedMatch == 0)
			return -1;
		if (playedMatch == 0 && another.playedMatch != 0)
			return 1;
		if (points != another.points)				
			return (another.points-points) > 0 ? 1 : -1;
		else if (diffPoints != another.diffPoints)				
			return another.diffPoints-diffPoints;
		else	
			return another.forPoints-forPoints;	
	}
    /**
     * Equal when points, diffPoints and forPoints match, regardless of participant or matches
     * played.
     */
    @Override
    public boolean equals(Object other) {
            return (other instanceof ParticipantMatchRanking) ? ((points == ((ParticipantMatchRanking) other).points) && (diffPoints == ((ParticipantMatchRanking) other).diffPoints) && (forPoints == ((ParticipantMatchRanking) other).forPoints)) : false;
    }
}
