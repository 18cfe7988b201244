Level 2. The road winds through the valley. Guard every turn.
