Level 4. The final assault. Hold the base.
