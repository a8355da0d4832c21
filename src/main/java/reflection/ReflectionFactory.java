package reflection;

public class ReflectionFactory {
   public static final ReflectionFactory factory = new ReflectionFactory();

   public static OwnerClass create(Class ownerClass) {
      return new ClassOwnerImpl(ownerClass);
   }
}
