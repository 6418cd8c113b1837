/*
 * Keeps a stack of Range candidates rising in seed-XORed local value, popping entries that an
 * interpolation through a newcomer makes redundant; finish reverses the stack and resets first and
 * last.
 */
package prirono;

public final class CandidateHeap{

	/**
	 * A candidate whose local XOR seed is below the top's is dropped.
	 */
	void insert(Range candidate){
		if(top<0){
			items[top=0]=candidate;
			first=last=candidate;
			return;
		}
		if((candidate.local^seed)>=(items[top].local^seed)){
			// Pops the top while interpolating from the entry below it, at the top's local value,
			// toward the candidate gives a value not below the top's remote value, all compared
			// after XOR with seed.
			while(top>0&&(TimeSynchronizer.interpolateAt(items[top-1],
							items[top].local,candidate)^seed)>=(items[top].remote^seed)){
				--top;
			}
			last=(items[++top]=candidate);
		}
	}

	CandidateHeap(int size,long epoch){
		items=new Range[size+1];
		seed=epoch;
		top=-1;
	}

	/**
	 * Swaps index a with top-a over the first half; top=3 swaps 1 with 2 and 0 with 3.
	 */
	void finish(){
		int la=(top-1)/2;
		for(int a=la;a>=0;a--){
			Range tmp=items[a];
			items[a]=items[top-a];
			items[top-a]=tmp;
		}
		last=items[top];
		first=items[0];
	}

	Range last;
	long seed;
	final Range[] items;
	Range first;
	int top;
}
