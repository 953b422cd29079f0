package com.app.progreswheelview;

public final class R {
	public static final class styleable {
		
		public static final int[] ProgressWheel = { 2130968638, 2130968718,
				2130968719, 2130968720, 2130968728, 2130968729, 2130968732,
				2130968916, 2130968945, 2130968956, 2130968965 };

		public static final int ProgressWheel_barWidth = 0;
		public static final int ProgressWheel_countText = 1;
		public static final int ProgressWheel_countTextColor = 2;
		public static final int ProgressWheel_countTextSize = 3;
		public static final int ProgressWheel_defTextColor = 4;
		public static final int ProgressWheel_defTextSize = 5;
		public static final int ProgressWheel_definitionText = 6;
		public static final int ProgressWheel_marginBtwText = 7;
		public static final int ProgressWheel_percentage = 8;
		public static final int ProgressWheel_progressColor = 9;
		public static final int ProgressWheel_rimColor = 10;


		public static final int[] ProgressLine = new int[] {
			2130968731, 2130968900, 2130968901, 2130968902, 2130969083, 2130969084, 2130969087, 2130969088, 2130969089
			};
			public static final int ProgressLine_definition = 0;
			public static final int ProgressLine_lineBarWidth = 1;
			public static final int ProgressLine_lineDefTextSize = 2;
			public static final int ProgressLine_lineProgressColor = 3;
			public static final int ProgressLine_underLineColor = 4;
			public static final int ProgressLine_underLineSize = 5;
			public static final int ProgressLine_value = 6;
			public static final int ProgressLine_valueDefTextSize = 7;
			public static final int ProgressLine_valuePercentage = 8;
		
	}
}
